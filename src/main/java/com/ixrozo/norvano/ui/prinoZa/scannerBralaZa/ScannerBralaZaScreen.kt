/*
 * Shows the barrel scanner and turns the view model's one-off events into snackbars, while scanner
 * callbacks go back to it as intents. State from viewModel.state drives the torch and the barcode
 * outline, and it supplies the selected-barrel text that each snackbar shows as its description.
 * Every snackbar is indefinite, so each new one first dismisses the previous one. A tap on a
 * snackbar's action button becomes an undo or reselect intent.
 */
package com.ixrozo.norvano.ui.prinoZa.scannerBralaZa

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
import com.ixrozo.norvano.ui.prinoZa.scannerBralaZa.ScannerBralaZaViewModel.ScannerIntent
import kotlinx.coroutines.launch
import prinoZa.component.PrinoZaScanner
import ui.snackbar.CustomSnackbarVisuals
import ui.snackbar.SnackbarType
import com.ixrozo.norvano.getLocalizedString

@Composable
fun ScannerBralaZaScreen(
    viewModel: ScannerBralaZaViewModel,
) {
    // The property is delegated with by, so each read of uiState inside the lambdas below gets the
    // state value current at that moment, not the value from when the effect started.
    val uiState by viewModel.state.collectAsState()
    // remember keeps one host across recompositions, and the snackbar coroutines and
    // PrinoZaScanner must share this same instance.
    val snackbarHostState = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()

    // Event collector
    LaunchedEffect(Unit) {
        // LaunchedEffect(Unit) starts collecting once, when the screen enters composition, and
        // cancels it when the screen leaves. The key Unit never changes, so recompositions don't
        // restart the collector.
        viewModel.effectFlow.collect { event ->
            when (event) {
                is ScannerBralaZaViewModel.UiEvent.ShowDefaultSnackbar -> {
                // Each snackbar is shown in its own coroutine because showSnackbar suspends until
                // an indefinite snackbar is dismissed or its action is tapped. Awaiting it here
                // would stall the collector and hold back later events.
                scope.launch {
                    // SnackbarHostState shows one snackbar at a time and queues the rest.
                    // Dismissing the current one first lets the new message appear at once, and
                    // the replaced call returns Dismissed, so no action intent is sent for it.
                    snackbarHostState.currentSnackbarData?.dismiss()
                    snackbarHostState.showSnackbar(
                        CustomSnackbarVisuals(
                            duration = SnackbarDuration.Indefinite,
                            message = getLocalizedString(R.string.scan_barrels_title),
                            snackbarType = SnackbarType.Default,
                            description = getLocalizedString(R.string.selected_barrels, uiState.selectedBarrelFormatted)
                        )
                    )
                }
            }
                is ScannerBralaZaViewModel.UiEvent.ShowBarrelSelectedSnackbar -> {
                    scope.launch {
                        snackbarHostState.currentSnackbarData?.dismiss()
                        val result = snackbarHostState.showSnackbar(
                            CustomSnackbarVisuals(
                                duration = SnackbarDuration.Indefinite,
                                message = getLocalizedString(R.string.selected_barrels, event.barcode),
                                snackbarType = SnackbarType.Success,
                                actionLabel = ResourceUtils.getString(R.string.undo),
                                description = getLocalizedString(R.string.selected_barrels, uiState.selectedBarrelFormatted)
                            )
                        )

                        // Only a tap on the action button gives ActionPerformed. If a newer event
                        // dismisses this snackbar, the result is Dismissed and the selection stays
                        // as it is.
                        if (result == SnackbarResult.ActionPerformed) {
                            viewModel.dispatch(ScannerIntent.OnUndoSelection)
                        }
                    }
                }

                is ScannerBralaZaViewModel.UiEvent.ShowBarrelAlreadySelectedSnackbar -> {
                    scope.launch {
                        snackbarHostState.currentSnackbarData?.dismiss()
                        val result = snackbarHostState.showSnackbar(
                            CustomSnackbarVisuals(
                                duration = SnackbarDuration.Indefinite,
                                message = getLocalizedString(R.string.barrel_already_selected, event.barcode),
                                snackbarType = SnackbarType.Warning,
                                actionLabel = ResourceUtils.getString(R.string.reselect),
                                description = getLocalizedString(R.string.selected_barrels, uiState.selectedBarrelFormatted)
                            )
                        )

                        // The same result check applies here: only the action button leads to the
                        // intent below, and a replacement by a newer snackbar does nothing.
                        if (result == SnackbarResult.ActionPerformed) {
                            viewModel.dispatch(ScannerIntent.OnUndoSelection)
                        }
                    }
                }

                is ScannerBralaZaViewModel.UiEvent.ShowReselectBarrelSnackbar -> {
                    scope.launch {
                        snackbarHostState.currentSnackbarData?.dismiss()
                        val result = snackbarHostState.showSnackbar(
                            CustomSnackbarVisuals(
                                duration = SnackbarDuration.Indefinite,
                                message = getLocalizedString(R.string.undo_selected_barrel, event.barcode),
                                snackbarType = SnackbarType.Warning,
                                actionLabel = ResourceUtils.getString(R.string.reselect_barrel),
                                description = getLocalizedString(R.string.selected_barrels, uiState.selectedBarrelFormatted)
                            )
                        )

                        if (result == SnackbarResult.ActionPerformed) {
                            // In this case the action sends OnReselectBarrel rather than
                            // OnUndoSelection.
                            viewModel.dispatch(ScannerIntent.OnReselectBarrel)
                        }
                    }
                }

                is ScannerBralaZaViewModel.UiEvent.ShowUnknownBarrelSnackbar -> {
                    scope.launch {
                        snackbarHostState.currentSnackbarData?.dismiss()
                        // The message uses uiState.lastScannedBarcode as read at this moment, not
                        // a barcode carried in the event. It has no action label, so there is no
                        // result to check.
                        snackbarHostState.showSnackbar(
                            CustomSnackbarVisuals(
                                duration = SnackbarDuration.Indefinite,
                                message = getLocalizedString(R.string.error_unknown_barrel, uiState.lastScannedBarcode),
                                snackbarType = SnackbarType.Error,
                                description = getLocalizedString(R.string.selected_barrels, uiState.selectedBarrelFormatted)
                            )
                        )
                    }
                }
            }
        }
    }

    // Scanner callbacks become intents. barcodeDetected drops its second argument and passes on
    // only the barcode. The torch and outline values come back through uiState, so the scanner
    // always shows what the view model holds.
    PrinoZaScanner(
        title = ResourceUtils.getString(R.string.post_scanner_title),
        snackBarHostState = snackbarHostState,
        backOnClick = { viewModel.dispatch(ScannerIntent.OnBackPressed) },
        torchOnClick = { viewModel.dispatch(ScannerIntent.OnTorchPressed(it)) },
        torchOn = uiState.torchEnabled,
        barcodeDetected = { barcode, _ -> viewModel.dispatch(ScannerIntent.OnBarcodeScanned(barcode)) },
        barcodeOutlineFound = { viewModel.dispatch(ScannerIntent.OnBarcodeOutlineFound(it)) },
        outline = uiState.barcodeOutline,
        onScannerIdle = { viewModel.dispatch(ScannerIntent.OnScannerIdle) }
    )
}
