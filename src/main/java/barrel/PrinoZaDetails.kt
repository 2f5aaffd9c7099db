package barrel

import com.ixrozo.norvano.ui.prinoZa.model.BuildingDetailsModel

/**
 * selectedBuildingId may be unset.
 */
data class PrinoZaDetails(
    val batchCode: String,
    val numberOfBarrels: Int,
    val headers: List<BarrelHeaders>,
    val barrels: List<Barrel>,
    val selectedBuildingId: Int?,
    val availableBuildings: List<BuildingDetailsModel>,
    val allowPartialBarrelsMove: Boolean
)
