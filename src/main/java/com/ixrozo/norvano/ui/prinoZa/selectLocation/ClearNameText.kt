package com.ixrozo.norvano.ui.prinoZa.selectLocation

import selectlocation.SelectLocationState

/**
 * Empties the building text and clears both the building id and the building index together.
 */
object ClearNameText : (SelectLocationState) -> SelectLocationState {
    override fun invoke(reduceState: SelectLocationState): SelectLocationState {
        return reduceState.copy(
            buildingTextField = reduceState.buildingTextField.copy(""),
            selectedBuildingId = null,
            selectedBuildingIndex = null
        )
    }
}
