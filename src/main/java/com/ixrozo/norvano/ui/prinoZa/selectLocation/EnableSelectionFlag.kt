package com.ixrozo.norvano.ui.prinoZa.selectLocation

import selectlocation.SelectLocationState

/**
 * Starts notes editing, the same change that EnableSecondFlag makes.
 */
object EnableSelectionFlag : (SelectLocationState) -> SelectLocationState {
    override fun invoke(reduceState: SelectLocationState): SelectLocationState {
        return reduceState.copy(
            isEditingNotes = true
        )
    }
}
