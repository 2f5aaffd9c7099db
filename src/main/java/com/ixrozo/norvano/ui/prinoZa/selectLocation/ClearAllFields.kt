/*
 * Replaces the building, storage area, bay, stack, level and orientation text fields with new
 * default TextFieldState objects.
 */
package com.ixrozo.norvano.ui.prinoZa.selectLocation

import selectlocation.SelectLocationState
import selectlocation.TextFieldState

object ClearAllFields : (SelectLocationState) -> SelectLocationState {
    override fun invoke(reduceState: SelectLocationState): SelectLocationState {
        // Whole field states are swapped, not just their text; toStackTextField and the selected
        // ids and indices keep their values.
        return reduceState.copy(
                buildingTextField = TextFieldState(),
                storageAreaTextField = TextFieldState(),
                bayTextField = TextFieldState(),
                stackTextField = TextFieldState(),
                levelTextField = TextFieldState(),
                orientationTextField = TextFieldState()
        )
    }
}
