/*
 * Switches back to the select-location screen but, unlike the reset reducers, leaves
 * selectedSearchField and notes editing as they are.
 */
package com.ixrozo.norvano.ui.prinoZa.selectLocation

import selectlocation.Screen
import selectlocation.SelectLocationState

object ShowSelectLocationScreen : (SelectLocationState) -> SelectLocationState {
    override fun invoke(reduceState: SelectLocationState): SelectLocationState {
        return reduceState.copy(
            topBarType = Screen.SelectLocation
        )
    }
}
