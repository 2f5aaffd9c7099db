/*
 * Shows a barcode scanner for picking a location, drawn from the view model's UI state, and sends
 * every scanner and toolbar event back to the view model as a ScanIntent. One-shot ScanEffects are
 * collected separately: two of them show an error or success snackbar through a host state shared
 * with the scanner, and the rest are ignored here. State and effects both flow one way, from the
 * view model into this composable.
 */
package com.ixrozo.norvano.ui.prinoZa.scannerSelectLocation

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import com.ixrozo.norvano.R
import com.ixrozo.norvano.getString
import prinoZa.component.PrinoZaScanner
import com.ixrozo.norvano.ui.prinoZa.scannerSelectLocation.ScannerSelectLocationViewModel.ScanIntent
import com.ixrozo.norvano.ui.prinoZa.scannerSelectLocation.ScannerSelectLocationViewModel.ScanEffect
import ui.snackbar.CustomSnackbarVisuals
import ui.snackbar.SnackbarType
import kotlinx.coroutines.launch
import com.ixrozo.norvano.getLocalizedString

@Composable
internal fun ScannerSelectLocationScreen(viewModel: ScannerSelectLocationViewModel) {
    // collectAsState triggers a recomposition on each new uiState value, which refreshes the torch
    // flag and the barcode outline passed to the scanner.
    val state = viewModel.uiState.collectAsState().value
    val snackBarHostState = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()

    // The Unit key starts collection once when the screen enters composition and cancels it when
    // the screen leaves, so recompositions never start a second collector.
    LaunchedEffect(Unit) {
        viewModel.effects.collect { effect ->
            when (effect) {
                // Snackbars are shown in their own coroutine so collecting is not suspended
                is ScanEffect.ShowInvalidBarcodeSnackbar -> {
                    scope.launch {
                        // An Indefinite snackbar never times out, and showSnackbar waits for the
                        // current one to close. Dismissing first lets the new message replace the
                        // old one at once.
                        snackBarHostState.currentSnackbarData?.dismiss()
                        snackBarHostState.showSnackbar(
                            CustomSnackbarVisuals(
                                duration = SnackbarDuration.Indefinite,
                                message = getString(R.string.global_select_location_error),
                                snackbarType = SnackbarType.Error
                            )
                        )
                    }
                }

                is ScanEffect.ShowDefaultSnackbar -> {
                    scope.launch {
                        snackBarHostState.currentSnackbarData?.dismiss()
                        snackBarHostState.showSnackbar(
                            CustomSnackbarVisuals(
                                duration = SnackbarDuration.Indefinite,
                                message = getString(R.string.global_select_location_success),
                                snackbarType = SnackbarType.Default
                            )
                        )
                    }
                }
                // Navigation and the scanned location are handled by the fragment.
                else -> Unit
            }
        }
    }

    // Each callback is wrapped in remember so it keeps the same instance across recompositions.
    PrinoZaScanner(
        snackBarHostState = snackBarHostState,
        title = getLocalizedString(R.string.global_select_location_toolbar_title),
        backOnClick = remember { { viewModel.onIntent(ScanIntent.OnBackPressed) } },
        torchOnClick = remember { { value: Boolean -> viewModel.onIntent(ScanIntent.OnTorchPressed(value)) } },
        torchOn = state.isTorchOn,
        barcodeDetected = remember {
            { barcode: String, symbology: String? ->
                viewModel.onIntent(ScanIntent.OnBarcodeScanned(barcode))
            }
        },
        barcodeOutlineFound = remember {
            { barcodeOutline ->
                viewModel.onIntent(ScanIntent.OnBarcodeOutlineFound(barcodeOutline))
            }
        },
        outline = state.barcodeOutline,
        onScannerIdle = remember { { viewModel.onIntent(ScanIntent.OnScannerIdle) } },
    )
}
