/*
 * Serializable details of one bin: name, capacity, owner and winery building are required, while
 * brand, bottle limit and sanitation state may be null.
 */
package vessel.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.ixrozo.norvano.data.vessel.dto.BinDetailsData")
data class BinDetailsData(
    val name: String,
    val capacity: CapacityData,
    val brand: String?,
    val owner: OwnerData,
    val wineryBuilding: WineryBuildingData,
    val maxBottles: Int?,
    val sanitationState: SanitationStateData?
)
