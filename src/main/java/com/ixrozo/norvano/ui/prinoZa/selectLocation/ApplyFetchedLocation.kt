package com.ixrozo.norvano.ui.prinoZa.selectLocation

import com.ixrozo.norvano.ui.prinoZa.model.BuildingDetailsModel
import selectlocation.SelectLocationState

/**
 * Fills the screen from its arguments: the selected building's name and index, the batch, the
 * number of barrels, the building id, the buildings and whether the to-stack field is shown.
 */
class ApplyFetchedLocation(
    private val label: String,
    private val labelIndex: Int?,
    private val batchCode: String,
    private val numberOfBarrels: Int,
    private val selectedStorageAreaId: Int?,
    private val storageAreas: List<BuildingDetailsModel>,
    private val isToStackFieldAvailable: Boolean
) : (SelectLocationState) -> SelectLocationState {
    /**
     * The building field is optional, while the storage area field is mandatory and loses its
     * highlight. selectedBuildingId comes from the argument.
     */
    override fun invoke(reduceState: SelectLocationState): SelectLocationState {
        return reduceState.copy(
            buildingTextField = reduceState.buildingTextField.copy(label, isMandatory = false),
            selectedBuildingIndex = labelIndex,
            storageAreaTextField = reduceState.storageAreaTextField.copy(isMandatory = true, isHighlighted = false),
            batchCode = batchCode,
            numberOfBarrels = numberOfBarrels,
            selectedBuildingId = selectedStorageAreaId,
            buildings = storageAreas,
            isToStackFieldAvailable = isToStackFieldAvailable
        )
    }
}
