/*
 * Pairs a barrel id with the location it is moved to.
 */
package barrel

data class SelectAndMoveMovedBarrel(
    val id: Int,
    val location: MovedLocationModel
)
