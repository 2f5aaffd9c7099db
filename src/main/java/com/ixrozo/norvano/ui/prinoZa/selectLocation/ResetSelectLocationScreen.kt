package com.ixrozo.norvano.ui.prinoZa.selectLocation

import selectlocation.Screen
import selectlocation.SelectLocationState
import selectlocation.StorageKind

/**
 * Makes the same change as ResetSelectLocation: back to select-location with selectedSearchField
 * None, fields kept.
 */
object ResetSelectLocationScreen : (SelectLocationState) -> SelectLocationState {
    override fun invoke(reduceState: SelectLocationState): SelectLocationState {
        return reduceState.copy(
            topBarType = Screen.SelectLocation,
            selectedSearchField = StorageKind.None
        )
    }
}
