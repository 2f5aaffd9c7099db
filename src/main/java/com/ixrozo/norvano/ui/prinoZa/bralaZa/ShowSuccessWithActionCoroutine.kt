/*
 * Shows a success snackbar for the current scanned barcode that stays until dismissed, with an
 * undo action for scan-to-move. It dismisses any current snackbar and reads the barcode from
 * uiState once. It then suspends until the user acts or the snackbar is dismissed, and only the
 * action sends OnScanToMoveUndoSelectedBarrel to BralaZaViewModel.
 */
package com.ixrozo.norvano.ui.prinoZa.bralaZa

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.compose.runtime.State
import bralaza.BralaZaState
import com.ixrozo.norvano.R
import com.ixrozo.norvano.ResourceUtils
import kotlinx.coroutines.CoroutineScope
import ui.snackbar.CustomSnackbarVisuals
import ui.snackbar.SnackbarType

/**
 * Replaces the current snackbar with a success message shown until dismissed;
 * its action undoes the selection for scan-to-move.
 */
internal class ShowSuccessWithActionCoroutine(
    private val snackbarHostState: SnackbarHostState,
    private val viewModel: BralaZaViewModel,
    private val uiState: State<BralaZaState>
) {
    suspend operator fun CoroutineScope.invoke() {
        snackbarHostState.currentSnackbarData?.dismiss()
        val description = ResourceUtils.getString(
            R.string.select_barrel_status_selected,
            uiState.value.currentScannedBarcode.orEmpty()
        )
        val dismissLabel = ResourceUtils.getString(R.string.status_message_dismiss_tap)
        // With Indefinite duration nothing times out, so this coroutine stays suspended until the
        // user responds, another coroutine dismisses the snackbar or the scope is cancelled; on
        // cancellation the when is never reached.
        when (
            snackbarHostState.showSnackbar(
                CustomSnackbarVisuals(
                    actionLabel = ResourceUtils.getString(R.string.undo),
                    duration = SnackbarDuration.Indefinite,
                    description = description,
                    snackbarType = SnackbarType.Success,
                    message = dismissLabel
                )
            )
        ) {
            SnackbarResult.ActionPerformed ->
                viewModel.onIntent(BralaZaViewModel.BralaZaIntent.OnScanToMoveUndoSelectedBarrel)

            // Any dismissal, including replacement by another snackbar, leaves the selection as it
            // is.
            SnackbarResult.Dismissed -> {}
        }
    }
}
