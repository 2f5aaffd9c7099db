/*
 * Carries an optional message for a failed two-dip calculation.
 */
package app.evdevex

data class VolumeBetweenDipsErrorState(
    var calculateTwoDipErrorMessage: String?
)
