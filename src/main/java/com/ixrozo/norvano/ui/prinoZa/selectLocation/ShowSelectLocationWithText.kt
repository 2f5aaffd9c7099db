package com.ixrozo.norvano.ui.prinoZa.selectLocation

import selectlocation.Screen
import selectlocation.SelectLocationState
import selectlocation.StorageKind

/**
 * Chooses a storage area. Text fills its field with the error cleared, and index becomes
 * selectedStorageAreaId.
 */
class ShowSelectLocationWithText(private val text: String, private val index: Int)
    : (SelectLocationState) -> SelectLocationState {

    /**
     * Goes back to the select-location screen and resets selectedSearchField to None.
     */
    override fun invoke(reduceState: SelectLocationState): SelectLocationState {
        return reduceState.copy(
            topBarType = Screen.SelectLocation,
            storageAreaTextField = reduceState.storageAreaTextField.copy(text, isHighlighted = false),
            selectedStorageAreaId = index,
            selectedSearchField = StorageKind.None
        )
    }
}
