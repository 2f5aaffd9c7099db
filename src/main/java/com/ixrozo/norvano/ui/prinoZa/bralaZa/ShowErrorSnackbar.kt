/*
 * Shows an error snackbar whose message names the last scanned barcode, and tells the view model
 * when that snackbar is dismissed. The run method suspends until the snackbar closes, so it must
 * be called from a coroutine. The barcode is read from state when run is called, not when the
 * object is built.
 */
package com.ixrozo.norvano.ui.prinoZa.bralaZa

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.compose.runtime.State
import bralaza.BralaZaState
import kotlinx.coroutines.CoroutineScope
import com.ixrozo.norvano.R
import com.ixrozo.norvano.ResourceUtils
import ui.snackbar.CustomSnackbarVisuals
import ui.snackbar.SnackbarType
import com.ixrozo.norvano.getLocalizedString

class ShowErrorSnackbar(
    private val snackbarHostState: SnackbarHostState,
    private val viewModel: BralaZaViewModel,
    private val state: State<BralaZaState>
) {
    suspend fun run(scope: CoroutineScope) {
        // Closes any snackbar already on screen so this one appears at once instead of waiting its
        // turn in the host.
        snackbarHostState.currentSnackbarData?.dismiss()

        // A null barcode becomes an empty string, so the message is still built.
        val message = getLocalizedString(

            R.string.error_mel_barrel_wrong_location,

            state.value.currentScannedBarcode.orEmpty()
        )

        val description = getLocalizedString(

            R.string.error_tap_to_continue

        )

        val visuals = CustomSnackbarVisuals(

            message = message,

            description = description,

            duration = SnackbarDuration.Short,

            snackbarType = SnackbarType.Error

        )

        val result = snackbarHostState.showSnackbar(visuals)

        // Only a dismissal, such as the short timeout running out, sends the intent; an
        // ActionPerformed result sends nothing.
        if (result == SnackbarResult.Dismissed) {

            viewModel.onIntent(BralaZaViewModel.BralaZaIntent.OnScanToMoveSnackbarDismissed)

        }
    }
}
