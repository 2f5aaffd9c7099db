package vessel.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.ixrozo.norvano.data.vessel.dto.BarrelDetailsDto")
data class BarrelDetailsDto(
    val data: BarrelDetailsData
)

/**
 * A barrel: the tank fields plus what its wood and its last contents were.
 */
@Serializable
data class BarrelDetailsData(
    val name: String,
    val capacity: CapacityData,
    val brand: String?,
    val owner: OwnerData,
    val location: LocationData?,
    val year: Int?,
    val sanitationState: SanitationStateData?,
    val cooper: CooperData?,
    val forest: ForestData?,
    val oakType: OakTypeData?,
    val seasoning: SeasoningData?,
    val toasting: String?,
    val lastContained: LastContainedData?,
    val usageCounter: Long?
)

/**
 * One barrel of a barrel group.
 */
@Serializable
data class BarrelGroupData(
    val id: Int,
    val name: String
)
