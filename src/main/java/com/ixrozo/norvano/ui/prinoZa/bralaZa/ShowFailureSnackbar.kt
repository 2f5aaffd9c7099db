/*
 * Shows a generic error snackbar built only from fixed string resources and, on dismissal, sends
 * the view model the same intent that ShowErrorSnackbar sends. It reads no screen state.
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
import com.ixrozo.norvano.getLocalizedString

class ShowFailureSnackbar(
    private val snackbarHostState: SnackbarHostState,
    private val viewModel: BralaZaViewModel
) {

    suspend fun run(scope: CoroutineScope) {

        // Clears the visible snackbar so this one replaces it instead of queuing behind it.
        snackbarHostState.currentSnackbarData?.dismiss()

        val message = getLocalizedString(R.string.error_general_error_title)

        val description = getLocalizedString(R.string.debug_test_action)

        val visuals = CustomSnackbarVisuals(

            message = message,

            description = description,

            duration = SnackbarDuration.Short,

            snackbarType = SnackbarType.Error

        )

        val result = snackbarHostState.showSnackbar(visuals)

        // The intent is sent only when the snackbar closes without its action being taken, for
        // example after the short timeout.
        if (result == SnackbarResult.Dismissed) {

            viewModel.onIntent(BralaZaViewModel.BralaZaIntent.OnScanToMoveSnackbarDismissed)

        }
    }
}
