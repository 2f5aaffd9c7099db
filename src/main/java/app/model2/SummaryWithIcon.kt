/*
 * A plain value pairing a small and a big text with an optional integer icon.
 */
package app.model2

data class SummaryWithIcon(
    val smallText: String,
    val bigText: String,
    val icon: Int?
)
