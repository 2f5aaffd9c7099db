package com.ixrozo.norvano.ui.prinoZa.selectLocation

import com.ixrozo.norvano.ui.prinoZa.model.BuildingDetailsModel
import selectlocation.SelectLocationState

/**
 * Selects a building. Its name and id fill the building field, and index becomes the selected
 * building index.
 */
class SetBuildingDetails(
    private val model: BuildingDetailsModel,
    private val index: Int)
    : (SelectLocationState) -> SelectLocationState {

    /**
     * Clears the error flags on both fields and empties the storage area text, but leaves
     * selectedStorageAreaId as it was.
     */
    override fun invoke(reduceState: SelectLocationState): SelectLocationState {
        return reduceState.copy(
            buildingTextField = reduceState.buildingTextField.copy(model.name, isHighlighted = false),
            selectedBuildingId = model.id,
            selectedBuildingIndex = index,
            storageAreaTextField = reduceState.storageAreaTextField.copy("", isHighlighted = false)
        )
    }
}
