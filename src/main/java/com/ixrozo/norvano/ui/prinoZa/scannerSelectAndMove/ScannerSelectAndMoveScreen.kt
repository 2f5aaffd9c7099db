/*
 * Renders the barrel select-and-move scanner screen. It forwards scanner callbacks to the view
 * model as intents and turns view model effects into snackbars. Scan, torch, outline, back and
 * idle callbacks from PrinoZaScanner reach ScannerSelectAndMoveViewModel through dispatch. The
 * view model answers in two ways: its state flow drives the torch flag and barcode outline, and
 * its events flow is collected once for the life of the composition. Each handled effect launches
 * its own coroutine, which dismisses any snackbar on screen and then shows a new indefinite one,
 * so the newest effect's message is the one that stays. Only the location prompt reports back:
 * tapping its OK action dispatches OnDeselectBarrel.
 */
package com.ixrozo.norvano.ui.prinoZa.scannerSelectAndMove

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import com.ixrozo.norvano.R
import com.ixrozo.norvano.ResourceUtils
import prinoZa.component.PrinoZaScanner
import kotlinx.coroutines.launch
import ui.snackbar.CustomSnackbarVisuals
import ui.snackbar.SnackbarType

@Composable
fun ScannerSelectAndMoveScreen(
    viewModel: ScannerSelectAndMoveViewModel,
) {

    // Because this is a delegated local, every read of state inside the snackbar coroutines
    // returns the latest collected value. So selectedBarrelName and lastBarcode come from the moment the
    // snackbar is built, not from when the effect was emitted.
    val state by viewModel.state.collectAsState()
    // Remembered so the same host survives recomposition. It receives every effect's snackbar and
    // is also handed to PrinoZaScanner, which displays them.
    val snackbarHostState = remember { SnackbarHostState() }
    // Snackbar coroutines run in this composition-bound scope, so a snackbar still waiting for a
    // result is cancelled when the screen leaves composition.
    val coroutineScope = rememberCoroutineScope()

    // Each one-off effect from the view model replaces the current snackbar
    LaunchedEffect(Unit) {
        // The Unit key starts this collector once and keeps it running while the screen is
        // composed. Recomposition does not restart it.
        viewModel.events.collect { effect ->

            when (effect) {

                is ScannerSelectAndMoveViewModel.UiEffect.ShowScanBarrelSnackbar -> {
                    // showSnackbar suspends until its snackbar goes away, and Indefinite snackbars
                    // never time out. Calling it directly inside collect would stall the
                    // collector, so launching it separately lets later effects keep arriving.
                    coroutineScope.launch {
                        // SnackbarHostState shows one snackbar at a time and makes later
                        // showSnackbar calls wait. Without this dismiss, the new message would
                        // queue behind an indefinite one that might never close.
                        snackbarHostState.currentSnackbarData?.dismiss()
                        snackbarHostState.showSnackbar(
                            CustomSnackbarVisuals(
                                message = ResourceUtils.getString(R.string.action_required_scan_barrel),
                                description = ResourceUtils.getString(R.string.please_scan_the_barrel),
                                duration = SnackbarDuration.Indefinite,
                                snackbarType = SnackbarType.Default
                            )
                        )
                    }
                }

                is ScannerSelectAndMoveViewModel.UiEffect.ShowScanLocationSnackbar -> {
                    coroutineScope.launch {
                        snackbarHostState.currentSnackbarData?.dismiss()
                        // The result is awaited inside this launched coroutine, so waiting for the
                        // user's tap never blocks the effect collector.
                        val result = snackbarHostState.showSnackbar(
                            CustomSnackbarVisuals(
                                message = ResourceUtils.getString(
                                    R.string.barrel_scanned,
                                    state.selectedBarrelName
                                ),
                                description = ResourceUtils.getString(R.string.please_scan_to_location),
                                actionLabel = ResourceUtils.getString(R.string.ok),
                                duration = SnackbarDuration.Indefinite,
                                snackbarType = SnackbarType.Success
                            )
                        )
                        // ActionPerformed comes only from tapping the OK action. A snackbar closed
                        // by a later effect's dismiss returns Dismissed, so replacing it never
                        // dispatches OnDeselectBarrel.
                        when (result) {
                            // The screen only reports the tap; what deselecting changes is decided
                            // by the view model.
                            SnackbarResult.ActionPerformed -> viewModel.dispatch(ScannerSelectAndMoveViewModel.UiIntent.OnDeselectBarrel)
                            SnackbarResult.Dismissed -> Unit
                        }
                    }
                }

                is ScannerSelectAndMoveViewModel.UiEffect.ShowBarrelMovedSnackbar -> {
                    coroutineScope.launch {
                        snackbarHostState.currentSnackbarData?.dismiss()
                        // Reuses the barrel_scanned message with the selected barrel name. The
                        // successful_barrel_move description is what tells it apart from the
                        // location prompt.
                        snackbarHostState.showSnackbar(
                            CustomSnackbarVisuals(
                                message = ResourceUtils.getString(
                                    R.string.barrel_scanned,
                                    state.selectedBarrelName
                                ),
                                description = ResourceUtils.getString(R.string.successful_barrel_move),
                                duration = SnackbarDuration.Indefinite,
                                snackbarType = SnackbarType.Success
                            )
                        )
                    }
                }

                is ScannerSelectAndMoveViewModel.UiEffect.ShowInvalidBarrelSnackbar -> {
                    coroutineScope.launch {
                        snackbarHostState.currentSnackbarData?.dismiss()
                        // Unlike the other barrel messages, this one is formatted with the last
                        // scanned barcode rather than the selected barrel name.
                        snackbarHostState.showSnackbar(
                            CustomSnackbarVisuals(
                                message = ResourceUtils.getString(
                                    R.string.barrel_not_found_on_server,
                                    state.lastBarcode
                                ),
                                description = ResourceUtils.getString(R.string.please_scan_the_barrel),
                                duration = SnackbarDuration.Indefinite,
                                snackbarType = SnackbarType.Error
                            )
                        )
                    }
                }

                is ScannerSelectAndMoveViewModel.UiEffect.ShowBarrelAlreadyMovedSnackbar -> {
                    coroutineScope.launch {
                        snackbarHostState.currentSnackbarData?.dismiss()
                        // Shown as a warning with the selected barrel name, followed by the same
                        // please_scan_the_barrel description used by the initial scan prompt.
                        snackbarHostState.showSnackbar(
                            CustomSnackbarVisuals(
                                message = ResourceUtils.getString(
                                    R.string.barrel_already_moved,
                                    state.selectedBarrelName
                                ),
                                description = ResourceUtils.getString(R.string.please_scan_the_barrel),
                                duration = SnackbarDuration.Indefinite,
                                snackbarType = SnackbarType.Warning
                            )
                        )
                    }
                }

                is ScannerSelectAndMoveViewModel.UiEffect.ShowInvalidLocationSnackbar -> {
                    coroutineScope.launch {
                        snackbarHostState.currentSnackbarData?.dismiss()
                        // This message takes no format argument, so no scanned value appears in
                        // it, unlike the barrel error.
                        snackbarHostState.showSnackbar(
                            CustomSnackbarVisuals(
                                message = ResourceUtils.getString(R.string.location_not_found_on_server),
                                description = ResourceUtils.getString(R.string.please_scan_to_location),
                                duration = SnackbarDuration.Indefinite,
                                snackbarType = SnackbarType.Error
                            )
                        )
                    }
                }
                // Navigation and scan feedback are handled by the fragment.
                else -> Unit
            }
        }
    }

    // The torchOn flag and the outline are read from view model state, so a torch tap only changes
    // torchOn after the view model updates isTorchEnabled. Only the barcode text is dispatched on
    // detection; the format argument is dropped.
    PrinoZaScanner(
        title = ResourceUtils.getString(R.string.select_and_move_title),
        snackBarHostState = snackbarHostState,
        backOnClick = { viewModel.dispatch(ScannerSelectAndMoveViewModel.UiIntent.OnBackPressed) },
        torchOnClick = { enabled ->
            viewModel.dispatch(ScannerSelectAndMoveViewModel.UiIntent.OnTorchPressed(enabled))
        },
        torchOn = state.isTorchEnabled,
        barcodeDetected = { barcode, format ->
            viewModel.dispatch(ScannerSelectAndMoveViewModel.UiIntent.OnBarcodeScanned(barcode))
        },
        barcodeOutlineFound = { location ->
            viewModel.dispatch(ScannerSelectAndMoveViewModel.UiIntent.OnBarcodeOutlineFound(location))
        },
        outline = state.barcodeOutline,
        onScannerIdle = { viewModel.dispatch(ScannerSelectAndMoveViewModel.UiIntent.OnScannerIdle) }
    )
}
