/*
 * Carries a snackbar's message, action label and duration, plus a type and optional description
 * that CustomSnackbar reads for colour and layout.
 */
package ui.snackbar

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarVisuals

data class CustomSnackbarVisuals(
    override val actionLabel: String? = null,
    override val duration: SnackbarDuration = SnackbarDuration.Short,
    override val message: String,
    override val withDismissAction: Boolean = false,
    val snackbarType: SnackbarType = SnackbarType.Default,
    val description: String? = null
) : SnackbarVisuals
