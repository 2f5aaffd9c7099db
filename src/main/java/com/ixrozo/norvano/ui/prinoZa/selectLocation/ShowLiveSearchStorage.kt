package com.ixrozo.norvano.ui.prinoZa.selectLocation

import selectlocation.Screen
import selectlocation.SelectLocationState
import selectlocation.StorageKind

/**
 * Opens live search for storage areas; the reset reducers later set selectedSearchField back to None.
 */
object ShowLiveSearchStorage : (SelectLocationState) -> SelectLocationState {
    override fun invoke(reduceState: SelectLocationState): SelectLocationState {
        return reduceState.copy(
            topBarType = Screen.LiveSearch,
            selectedSearchField = StorageKind.StorageArea,
        )
    }
}
