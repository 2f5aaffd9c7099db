/*
 * Shows a short success snackbar naming the current scanned barcode and tells BralaZaViewModel
 * when it goes away. It first dismisses any shown snackbar and reads the barcode from uiState at
 * that moment. It then suspends in showSnackbar until the snackbar times out, is dismissed or has
 * its action performed, and only dismissal sends an intent.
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
 * Replaces the current snackbar with a short success message and reports
 * its dismissal to the view model.
 */
internal class ShowDismissibleSuccessCoroutine(
    private val snackbarHostState: SnackbarHostState,
    private val viewModel: BralaZaViewModel,
    private val uiState: State<BralaZaState>
) {
    suspend operator fun CoroutineScope.invoke() {
        snackbarHostState.currentSnackbarData?.dismiss()
        // uiState.value is read once here, so later state changes do not alter the shown text; a
        // null barcode is passed as an empty argument rather than the text null.
        val description = ResourceUtils.getString(
            R.string.select_barrel_status_selected,
            uiState.value.currentScannedBarcode.orEmpty()
        )
        val dismissLabel = ResourceUtils.getString(R.string.status_message_dismiss)
        // Dismissed is returned both when the short duration runs out and when another snackbar
        // coroutine calls dismiss() to replace this one.
        when (
            snackbarHostState.showSnackbar(
                CustomSnackbarVisuals(
                    duration = SnackbarDuration.Short,
                    description = description,
                    snackbarType = SnackbarType.Success,
                    message = dismissLabel
                )
            )
        ) {
            // So OnScanToMoveSnackbarDismissed is sent on timeout as well as on replacement.
            SnackbarResult.Dismissed ->
                viewModel.onIntent(BralaZaViewModel.BralaZaIntent.OnScanToMoveSnackbarDismissed)

            // An action result sends nothing.
            SnackbarResult.ActionPerformed -> {}
        }
    }
}
