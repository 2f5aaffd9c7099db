package com.ixrozo.norvano.ui.prinoZa.selectLocation

import selectlocation.SelectLocationState

/**
 * Makes the to-stack field available, the same change that EnableSecondFlag makes.
 */
object EnableSelectionFlag : (SelectLocationState) -> SelectLocationState {
    override fun invoke(reduceState: SelectLocationState): SelectLocationState {
        return reduceState.copy(
            isToStackFieldAvailable = true
        )
    }
}
