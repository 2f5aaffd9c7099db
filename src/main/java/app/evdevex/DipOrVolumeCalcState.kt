/*
 * Holds the entered dip and volume text, a fixed unit and an optional error state.
 */
package app.evdevex

data class DipOrVolumeCalcState(
    var dipValue: String = "",
    var volumeValue: String = "",
    val volumeUnit: String,
    var errorState: DipOrVolumeErrorState? = null,
)
