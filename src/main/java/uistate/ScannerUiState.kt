package uistate

import barcodeScanner.BarcodeOutline
import barrel.SelectAndMoveMovedBarrel
import barrel.SelectAndPrinoZa

/**
 * The camera scan-to-move screen: the batch's barrels, whether the next scan is a barrel or its
 * location, the barrel picked, the barrels moved so far, the last codes handled, the outline in
 * view and the torch.
 */
data class ScannerUiState(
    val barrels: List<SelectAndPrinoZa> = emptyList(),
    val batchCode: String = "",
    val isBarrelMode: Boolean = true,
    val selectedBarrelId: Int? = null,
    val selectedBarrelName: String = "",
    val lastBarcode: String = "",
    val lastFailedBarcode: String = "",
    val movedBarrels: List<SelectAndMoveMovedBarrel> = emptyList(),
    val barcodeOutline: BarcodeOutline? = null,
    val isTorchEnabled: Boolean = false,
)
