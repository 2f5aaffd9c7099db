/*
 * Holds a batch's barrels, their group headers, selectable buildings and the partial-move flag.
 */
package ba

data class PrinoZaDetailsModel(
    val batchCode: String,
    val numberOfBarrels: Int,
    val headers: List<BarrelHeadersModel>,
    val barrels: List<BarrelsModel>,
    val selectedBuildingId: Int?,
    val availableBuildings: List<CommonlyUsedLocationModel?>,
    val allowPartialBarrelsMove: Boolean
)
