/*
 * Closes whatever snackbar the held SnackbarHostState currently shows when invoked from a
 * coroutine scope.
 */
package com.ixrozo.norvano.ui.prinoZa.bralaZa

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope

/**
 * Dismisses the snackbar currently shown, if any.
 */
internal class DismissSnackbarCoroutine(
    private val snackbarHostState: SnackbarHostState
) {
    suspend operator fun CoroutineScope.invoke() {
        // Null data means nothing is shown, so the call does nothing.
        snackbarHostState.currentSnackbarData?.dismiss()
    }
}
