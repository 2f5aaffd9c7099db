package prinoZa.component

import androidx.compose.runtime.Composable
import ui.scope.ComposeScope
import ui.snackbar.CustomSnackbar

object PrinoZaScannerSingletons {
    /**
     * Hands the whole scope to the snackbar as its data.
     */
    val scannerLambda: @Composable (ComposeScope) -> Unit = {
        CustomSnackbar(
            data = it
        )
    }
}
