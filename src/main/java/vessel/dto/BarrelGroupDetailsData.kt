/*
 * Serializable details of one barrel group: a required id and name, with barrels, locations and
 * instructions each allowed to be null.
 */
package vessel.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.ixrozo.norvano.data.vessel.dto.BarrelGroupDetailsData")
data class BarrelGroupDetailsData(
    val id: Int,
    val name: String,
    val barrels: List<BarrelGroupData>?,
    val locations: List<LocationData>?,
    val instructions: String?
)
