/*
 * Holds one composable lambda that shows each given SnackbarData through CustomSnackbar.
 */
package prinoZa.component

import androidx.compose.runtime.Composable
import androidx.compose.material3.SnackbarData
import ui.snackbar.CustomSnackbar

object PrinoZaScannerSingletons {
    val scannerLambda: @Composable (SnackbarData) -> Unit = {
        CustomSnackbar(
            snackbarData = it
        )
    }
}
