package app.scanner

import barcodeScanner.BarcodeOutline

/**
 * What the camera scanner screen shows: the torch state and the outline of the last barcode seen.
 */
data class ScannerState(
    val isTorchEnabled: Boolean = false,
    val barcodeOutline: BarcodeOutline? = null
)
