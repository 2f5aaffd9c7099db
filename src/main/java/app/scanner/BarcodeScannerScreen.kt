/*
 * Shows a full-screen camera scanner with an overlay drawn on top, driven by ScannerViewModel.
 * Taps on the overlay and outline updates from the camera go to the view model as Intent2 values.
 * Its uiState flows back into both composables, and its effects flow carries one-off events such
 * as going back. Detected codes bypass the view model and go straight to onBarcodeResult.
 */
package app.scanner

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.hilt.navigation.compose.hiltViewModel
import barcodeScanner.BarcodeScannerCameraHandler
import barcodeScanner.BarcodeScannerOverlay
import com.ixrozo.norvano.R

/**
 * The camera scanner of the ML Kit path: the camera with its analyzer under the target overlay.
 * Each detected code goes to onBarcodeResult with its format; the back icon ends the screen.
 */
@Composable
fun BarcodeScannerScreen(
    onNavigateBack: () -> Unit,
    onBarcodeResult: (String, String?) -> Unit,
    viewModel: ScannerViewModel = hiltViewModel()
) {
    // Each new ScannerState recomposes the camera handler and the overlay with the current torch
    // flag and outline.
    val state by viewModel.uiState.collectAsState()

    // Keyed on Unit, so the collector starts once when the screen enters composition and is
    // cancelled when it leaves; recomposition does not start a second collection.
    LaunchedEffect(Unit) {
        viewModel.effects.collect { effect ->
            when (effect) {
                is ScannerViewModel.SideEffect.NavigateBack -> onNavigateBack()
            }
        }
    }

    Box(modifier = Modifier.fillMaxSize()) {
        // When the scanner goes idle it reports a null outline, which clears the drawn outline
        // through the same intent.
        BarcodeScannerCameraHandler(
            barcodeAllowScanning = state.isTorchEnabled,
            barcodeDetected = { barcode, format -> onBarcodeResult(barcode, format) },
            barcodeOutlineFound = { viewModel.handleIntent(ScannerViewModel.Intent2.BarcodeOutlineFound(it)) },
            onScannerIdle = { viewModel.handleIntent(ScannerViewModel.Intent2.BarcodeOutlineFound(null)) }
        )
        // Drawn second in the Box, so it sits over the camera preview.
        BarcodeScannerOverlay(
            backOnClick = { viewModel.handleIntent(ScannerViewModel.Intent2.BackOnClick) },
            iconRes = R.drawable.torch_selector_icon_24,
            torchOnClick = { viewModel.handleIntent(ScannerViewModel.Intent2.ToggleTorch(it)) },
            torchOn = state.isTorchEnabled,
            barcodeOutline = state.barcodeOutline
        )
    }
}
