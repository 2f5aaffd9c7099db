package com.ixrozo.norvano.ui.prinoZa.selectLocation

import app.barcode.location.LocationDetails
import selectlocation.SelectLocationState

/**
 * Fills the form from locationDetails and drops any building selection, setting the building text,
 * building id and building index to empty or null.
 */
class ApplyBuildingInfo(private val locationDetails: LocationDetails) : (SelectLocationState) -> SelectLocationState {
    override fun invoke(reduceState: SelectLocationState): SelectLocationState {
        // A null bay, stack or level becomes empty text. The to-stack and orientation text and
        // selectedOrientationIndex are always cleared.
        return reduceState.copy(
            buildingTextField = reduceState.buildingTextField.copy(""),
            selectedBuildingId = null,
            selectedBuildingIndex = null,
            storageAreaTextField = reduceState.storageAreaTextField.copy(locationDetails.storageArea, isHighlighted = false),
            selectedStorageAreaId = locationDetails.storageAreaId,
            bayTextField = reduceState.bayTextField.copy(locationDetails.bay ?: ""),
            stackTextField = reduceState.stackTextField.copy(locationDetails.stack ?: ""),
            toStackTextField = reduceState.toStackTextField.copy(""),
            levelTextField = reduceState.levelTextField.copy(locationDetails.level ?: ""),
            orientationTextField = reduceState.orientationTextField.copy(""),
            selectedOrientationIndex = null

        )
    }
}
