/*
 * Shows the barcode scan prompt as a default snackbar that stays until it is dismissed. It
 * dismisses any current snackbar, reads both strings from resources, then suspends in showSnackbar
 * until the prompt leaves.
 */
package com.ixrozo.norvano.ui.prinoZa.bralaZa

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import com.ixrozo.norvano.R
import com.ixrozo.norvano.ResourceUtils
import kotlinx.coroutines.CoroutineScope
import ui.snackbar.CustomSnackbarVisuals
import ui.snackbar.SnackbarType

/**
 * Replaces the current snackbar with the scan prompt, shown until dismissed.
 */
internal class ShowDefaultSnackbarCoroutine(
    private val snackbarHostState: SnackbarHostState
) {
    suspend operator fun CoroutineScope.invoke() {
        // SnackbarHostState shows one snackbar at a time and queues later calls, so dismissing
        // first lets the prompt appear at once.
        snackbarHostState.currentSnackbarData?.dismiss()
        val description = ResourceUtils.getString(R.string.select_barcode_scan_prompt)
        val dismissLabel = ResourceUtils.getString(R.string.status_message_tap_to_dismiss)
        // The returned SnackbarResult is ignored, so no intent is sent however the prompt ends.
        snackbarHostState.showSnackbar(
            CustomSnackbarVisuals(
                duration = SnackbarDuration.Indefinite,
                description = description,
                snackbarType = SnackbarType.Default,
                message = dismissLabel
            )
        )
    }
}
