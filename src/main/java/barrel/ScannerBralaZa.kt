/*
 * Scanner list row; isSelected comes from a barrel's isChecked flag.
 */
package barrel

data class ScannerBralaZa(
    val id: Int,
    val name: String,
    val code: String?,
    val isSelected: Boolean,
    val isUpdated: Boolean
)
