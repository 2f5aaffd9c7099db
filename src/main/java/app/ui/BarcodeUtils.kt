/*
 * Tests for and removes a leading "A00" on barcode strings; strings without it come back
 * unchanged.
 */
package app.ui

object BarcodeUtils {
    fun hasA00Prefix(
        barcode: String
    ): Boolean {
        return barcode.startsWith("A00")
    }

    fun trimA00(
        barcode: String
    ): String {
        return barcode.removePrefix("A00")
    }
}
