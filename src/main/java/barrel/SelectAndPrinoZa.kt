/*
 * Select-and-move row, keeping each barrel's moved flag from the mapper.
 */
package barrel

data class SelectAndPrinoZa(
    val name: String,
    val id: Int,
    val code: String?,
    val isMoved: Boolean
)
