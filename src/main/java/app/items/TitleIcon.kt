/*
 * Immutable value holding a text with icon and color ints.
 */
package app.items

data class TitleIcon(
    val text: String,
    val icon: Int,
    val color: Int
)
