package barcodes

/**
 * Plain-text barcode patterns that BarcodeResolver tells apart before falling back to a product.
 */
object BarcodeChecks {
    // A stock item code is a two-letter prefix and the item's number ("AB1234"); the prefix is
    // dropped before the lookup.
    private val stockItem = Regex("^[A-Za-z]{2}\\d+$")

    // A lab request code is LAB and its number, with or without a dash ("LAB-0901").
    private val labAnalysis = Regex("^LAB-?\\d+$", RegexOption.IGNORE_CASE)

    fun matchesStockItem(barcodeText: String): Boolean = stockItem.matches(barcodeText.trim())

    fun matchesLabAnalysis(barcodeText: String): Boolean = labAnalysis.matches(barcodeText.trim())
}
