/*
 * Shows a short error snackbar built from the current scanned barcode in uiState. Any shown
 * snackbar is dismissed first so that this one is not queued behind it. The call then suspends
 * until the snackbar times out or is dismissed, and because the result is ignored, the view model
 * is not told how it ended.
 */
package com.ixrozo.norvano.ui.prinoZa.bralaZa

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.State
import bralaza.BralaZaState
import com.ixrozo.norvano.R
import com.ixrozo.norvano.ResourceUtils
import kotlinx.coroutines.CoroutineScope
import ui.snackbar.CustomSnackbarVisuals
import ui.snackbar.SnackbarType

/**
 * Replaces the current snackbar with the error message of the current state.
 */
internal class ShowErrorSnackbarCoroutine(
    private val snackbarHostState: SnackbarHostState,
    private val uiState: State<BralaZaState>
) {
    suspend operator fun CoroutineScope.invoke() {
        snackbarHostState.currentSnackbarData?.dismiss()
        // The barcode is read from uiState when this runs; a null barcode is passed as an empty
        // argument.
        val description = ResourceUtils.getString(
            R.string.select_barrel_status_error,
            uiState.value.currentScannedBarcode.orEmpty()
        )
        val dismissLabel = ResourceUtils.getString(R.string.status_message_tap_to_dismiss)
        snackbarHostState.showSnackbar(
            CustomSnackbarVisuals(
                duration = SnackbarDuration.Short,
                description = description,
                snackbarType = SnackbarType.Error,
                message = dismissLabel
            )
        )
    }
}
