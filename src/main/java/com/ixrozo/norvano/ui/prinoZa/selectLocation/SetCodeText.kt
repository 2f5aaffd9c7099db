/*
 * Puts text into the level field via copy, so the field keeps its other settings and no other
 * state changes.
 */
package com.ixrozo.norvano.ui.prinoZa.selectLocation

import selectlocation.SelectLocationState

class SetCodeText(private val text: String) : (SelectLocationState) -> SelectLocationState {
    override fun invoke(reduceState: SelectLocationState): SelectLocationState {
        return reduceState.copy(
            levelTextField = reduceState.levelTextField.copy(text)
        )
    }
}
