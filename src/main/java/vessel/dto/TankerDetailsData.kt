/*
 * Holds a tanker's serializable details, nesting capacity, owner, building and sanitation data;
 * only brand and sanitationState accept null.
 */
package vessel.dto

import kotlinx.serialization.Serializable

@Serializable
data class TankerDetailsData(
	val name: String,
	val capacity: CapacityData,
	val brand: String?,
	val owner: OwnerData,
	val wineryBuilding: WineryBuildingData,
	val sanitationState: SanitationStateData?
)
