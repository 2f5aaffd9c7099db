/*
 * Shows a short success snackbar for the barcode carried by event, with an undo action wired to
 * BralaZaViewModel. After dismissing any current snackbar it builds the text, then suspends in
 * showSnackbar. Only pressing the action sends OnUndoScannedBarrel.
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
 * Replaces the current snackbar with a success message for the scanned barrel;
 * its action undoes the scan.
 */
internal class ShowSuccessSnackbarCoroutine(
    private val snackbarHostState: SnackbarHostState,
    private val event: BralaZaViewModel.BralaZaEvent,
    private val viewModel: BralaZaViewModel
) {
    suspend operator fun CoroutineScope.invoke() {
        snackbarHostState.currentSnackbarData?.dismiss()
        // event must be ShowScannedBarrelFoundSnackBar; any other BralaZaEvent makes this cast
        // throw ClassCastException after the previous snackbar has already been dismissed.
        val description = ResourceUtils.getString(
            R.string.select_barrel_status_selected,
            (event as BralaZaViewModel.BralaZaEvent.ShowScannedBarrelFoundSnackBar).barcode
        )
        val dismissLabel = ResourceUtils.getString(R.string.status_message_tap_to_dismiss)
        when (
            snackbarHostState.showSnackbar(
                CustomSnackbarVisuals(
                    actionLabel = ResourceUtils.getString(R.string.undo),
                    duration = SnackbarDuration.Short,
                    description = description,
                    snackbarType = SnackbarType.Success,
                    message = dismissLabel
                )
            )
        ) {
            SnackbarResult.ActionPerformed ->
                viewModel.onIntent(BralaZaViewModel.BralaZaIntent.OnUndoScannedBarrel)

            // A timeout, or a dismiss() from another snackbar coroutine, ends here and sends no
            // intent.
            SnackbarResult.Dismissed -> {}
        }
    }
}
