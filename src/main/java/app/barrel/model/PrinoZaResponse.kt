/*
 * Holds the mapped barrel-move details: batch code, loose barrels, barrel groups and building
 * choice.
 */
package app.barrel.model

data class PrinoZaResponse(
    val batchCode: String,
    val barrels: List<BarrelVesselDetails>,
    val barrelGroups: Map<BarrelGroupDetails, List<BarrelVesselDetails>>,
    val selectedBuildingId: Int?,
    val availableBuildings: List<BuildingDetails>,
    val allowPartialBarrelsMove: Boolean
)
