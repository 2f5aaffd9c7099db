package com.ixrozo.norvano.ui.prinoZa.selectLocation

import selectlocation.SelectLocationState

/**
 * Starts notes editing and leaves the rest of the state unchanged.
 */
object EnableSecondFlag : (SelectLocationState) -> SelectLocationState {
    override fun invoke(reduceState: SelectLocationState): SelectLocationState {
        return reduceState.copy(
            isEditingNotes = true
        )
    }
}
