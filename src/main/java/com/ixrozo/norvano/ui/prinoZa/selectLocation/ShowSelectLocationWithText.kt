package com.ixrozo.norvano.ui.prinoZa.selectLocation

import selectlocation.Screen
import selectlocation.SelectLocationState
import selectlocation.StorageKind

/**
 * Chooses a storage area. Text fills its field with the error cleared, and index becomes
 * storageAreaId.
 */
class ShowSelectLocationWithText(private val text: String, private val index: Int)
    : (SelectLocationState) -> SelectLocationState {

    /**
     * Goes back to the select-location screen and resets storageKind to None.
     */
    override fun invoke(reduceState: SelectLocationState): SelectLocationState {
        return reduceState.copy(
            topBarType = Screen.SelectLocation,
            storageAreaTextField = reduceState.storageAreaTextField.copy(text, isError = false),
            storageAreaId = index,
            storageKind = StorageKind.None
        )
    }
}
