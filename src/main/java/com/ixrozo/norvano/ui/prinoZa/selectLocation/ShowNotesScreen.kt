/*
 * Switches the top bar to the notes screen without setting isEditingNotes, which EnableSecondFlag
 * or EnableSelectionFlag turn on.
 */
package com.ixrozo.norvano.ui.prinoZa.selectLocation

import selectlocation.Screen
import selectlocation.SelectLocationState

object ShowNotesScreen : (SelectLocationState) -> SelectLocationState {
    override fun invoke(reduceState: SelectLocationState): SelectLocationState {
        return reduceState.copy(
            topBarType = Screen.Notes
        )
    }
}
