/*
 * Looks up which entry of a barrel list a scanned barcode refers to.
 */
package app.barrel

class BarrelFinder {
    /**
     * Exact code or name matches win first; only then does "a00123" match code "123", because the
     * prefix test ignores case; returns null if neither pass matches.
     */
    fun findBarrelIndex(barcode: String, barrels: List<BarrelCodeName>): Int? {
        val expectedCode = if (barcode.startsWith("A00", ignoreCase = true)) {
            barcode.substring(3)
        } else null
        barrels.forEachIndexed { index, b ->
            if (b.code == barcode || b.name == barcode) {
                return index
            }
        }
        // Fall back to matching the code without its "A00" prefix
        if (expectedCode != null) {
            barrels.forEachIndexed { index, b ->
                if (!b.code.isNullOrBlank() && b.code == expectedCode) return index
            }
        }
        return null
    }
}
