package com.ixrozo.norvano.ui.prinoZa.selectLocation

import selectlocation.Screen
import selectlocation.SelectLocationState
import selectlocation.StorageKind

/**
 * Returns to the select-location screen and sets selectedSearchField to None, keeping every entered field
 * value.
 */
object ResetSelectLocation : (SelectLocationState) -> SelectLocationState {
    override fun invoke(reduceState: SelectLocationState): SelectLocationState {
        return reduceState.copy(
            topBarType = Screen.SelectLocation,
            selectedSearchField = StorageKind.None
        )
    }

}
