/*
 * Shows a short warning that the barcode in event is already selected, with a clear action that
 * asks BralaZaViewModel to undo the scan. It dismisses any current snackbar and builds the text
 * from the event's barcode. It then suspends until the snackbar ends and acts only on
 * ActionPerformed.
 */
package com.ixrozo.norvano.ui.prinoZa.bralaZa

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import com.ixrozo.norvano.R
import com.ixrozo.norvano.ResourceUtils
import kotlinx.coroutines.CoroutineScope
import ui.snackbar.CustomSnackbarVisuals
import ui.snackbar.SnackbarType

/**
 * Replaces the current snackbar with a warning that the scanned barrel is already selected;
 * its action undoes the scan.
 */
internal class ShowWarningSnackbarCoroutine(
    private val snackbarHostState: SnackbarHostState,
    private val event: BralaZaViewModel.BralaZaEvent,
    private val viewModel: BralaZaViewModel
) {
    suspend operator fun CoroutineScope.invoke() {
        snackbarHostState.currentSnackbarData?.dismiss()
        // The cast requires a ShowScannedBarrelAlreadySelectedSnackBar event; any other type
        // throws ClassCastException after the previous snackbar has already been dismissed.
        val description = ResourceUtils.getString(
            R.string.select_barrel_already_selected,
            (
                event as BralaZaViewModel.BralaZaEvent.ShowScannedBarrelAlreadySelectedSnackBar
                ).barcode
        )
        val dismissLabel = ResourceUtils.getString(R.string.status_message_tap_to_dismiss)
        when (
            snackbarHostState.showSnackbar(
                CustomSnackbarVisuals(
                    actionLabel = ResourceUtils.getString(R.string.clear),
                    duration = SnackbarDuration.Short,
                    description = description,
                    snackbarType = SnackbarType.Warning,
                    message = dismissLabel
                )
            )
        ) {
            // The clear button sends the same OnUndoScannedBarrel intent as the undo action of
            // ShowSuccessSnackbarCoroutine.
            SnackbarResult.ActionPerformed ->
                viewModel.onIntent(BralaZaViewModel.BralaZaIntent.OnUndoScannedBarrel)

            SnackbarResult.Dismissed -> {}
        }
    }
}
