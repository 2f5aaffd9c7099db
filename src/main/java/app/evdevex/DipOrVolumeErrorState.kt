/*
 * Flags invalid dip or volume input, volume overfill, and an optional calculation error message.
 */
package app.evdevex

data class DipOrVolumeErrorState(
    var showInvalidDip: Boolean = false,
    var showInvalidVolume: Boolean = false,
    var calculateDipOrVolumeErrorMessage: String? = null,
    var showVolumeOverfillError: Boolean = false
)
