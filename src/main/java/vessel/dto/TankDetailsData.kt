/*
 * Serializable tank description; every non-null field has no default, so each must appear when
 * decoding, while brand and sanitation state accept null.
 */
package vessel.dto

import kotlinx.serialization.Serializable

@Serializable
data class TankDetailsData (
    val name: String,
    val capacity: CapacityData,
    val brand: String?,
    val owner: OwnerData,
    val wineryBuilding: WineryBuildingData,
    val sanitationState: SanitationStateData?
)
