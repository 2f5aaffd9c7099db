package com.ixrozo.norvano.ui.prinoZa.selectLocation

import selectlocation.SelectLocationState

/**
 * Ends notes editing; EnableSelectionFlag and EnableSecondFlag turn it back on.
 */
object ClearSelection: (SelectLocationState) -> SelectLocationState {
    override fun invoke(reduceState: SelectLocationState): SelectLocationState {
        return reduceState.copy(
            isEditingNotes = false
        )
    }
}
