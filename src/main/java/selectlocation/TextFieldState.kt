/*
 * Holds one form field's text and flags, which default to empty and false.
 */
package selectlocation

data class TextFieldState(
    val text: String = "",
    val isMandatory: Boolean = false,
    val isSelected: Boolean = false,
    val isHighlighted: Boolean = false
)
