/*
 * Holds two entered dips, the volume text between them, a fixed unit and an optional error.
 */
package app.evdevex

data class VolumeBetweenDipsCalcState(
    var dip1Value: String = "",
    var dip2Value: String = "",
    var volumeFromTwoDipsValue: String = "",
    val volumeUnit: String,
    var errorState: VolumeBetweenDipsErrorState? = null,
)
