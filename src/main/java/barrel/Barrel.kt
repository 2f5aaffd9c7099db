/*
 * Holds one barrel's identity, volume, location, group, and its checked and moved state.
 */
package barrel

data class Barrel(
    val id: Int,
    val name: String,
    val code: String?,
    val currentVolume: String,
    val locationDisplay: String?,
    val location: MovedLocationModel?,
    val groupId: Int?,
    val isChecked: Boolean,
    val isMoved: Boolean
)
