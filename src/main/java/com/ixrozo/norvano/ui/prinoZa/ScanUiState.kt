package com.ixrozo.norvano.ui.prinoZa

import barcodeScanner.BarcodeOutline

/**
 * The camera location scanner: the outline in view and the torch.
 */
data class ScanUiState(
    val barcodeOutline: BarcodeOutline? = null,
    val isTorchOn: Boolean = false,
)
