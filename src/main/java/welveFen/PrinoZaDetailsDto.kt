package welveFen

import kotlinx.serialization.Serializable

/**
 * The answer of mirevel/start: the batch's details, its vessels, the barrels of each barrel group
 * by group id, the buildings to move to and whether part of a group may move.
 */
@Serializable
data class PrinoZaDetailsDto(
    val detailList: List<DetailList>,
    val vesselList: List<PrinoZaDetailsVesselsData>,
    val barrelGroupMap: Map<String, List<PrinoZaDetailsBarrelGroupData>>,
    val building: Building,
    val allowPartialBarrelsMove: Boolean = false
)

@Serializable
data class PrinoZaDetailsVesselsData(
    val vessel: Vessel,
    val vesselType: VesselType,
    val currentVolume: Double? = null,
    val unit: String? = null
)

/** A barrel of a barrel group has the same fields as a vessel of the batch. */
typealias PrinoZaDetailsBarrelGroupData = PrinoZaDetailsVesselsData

/** A vessel; a submitted movement names it by id only. */
@Serializable
data class Vessel(
    val id: Int,
    val name: String = "",
    val code: String = ""
)

@Serializable
data class VesselType(val code: String)

@Serializable
data class SelectedValue(val id: Int)
