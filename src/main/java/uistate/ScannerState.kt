package uistate

import barcodeScanner.BarcodeOutline
import barrel.ScannerBralaZa

/**
 * The camera select-barrels screen: the batch's barrels with their selection, the last handled
 * scan, the barcode undone last (for reselect), the outline in view and the torch.
 */
data class ScannerState(
    val barrels: List<ScannerBralaZa> = emptyList(),
    val batchCode: String = "",
    val selectedCount: Int = 0,
    val lastScannedBarcode: String? = null,
    val selectedBarcode: String? = null,
    val barcodeOutline: BarcodeOutline? = null,
    val torchEnabled: Boolean = false,
) {
    val selectedBarrelFormatted: String get() = "$selectedCount/${barrels.size}"
}
