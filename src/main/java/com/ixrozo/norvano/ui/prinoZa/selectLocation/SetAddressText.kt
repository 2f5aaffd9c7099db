/*
 * Puts text into the stack field via copy, so the field keeps its other settings and no other
 * state changes.
 */
package com.ixrozo.norvano.ui.prinoZa.selectLocation

import selectlocation.SelectLocationState

class SetAddressText(private val text: String) : (SelectLocationState) -> SelectLocationState {
    override fun invoke(reduceState: SelectLocationState): SelectLocationState {
        return reduceState.copy(
            stackTextField = reduceState.stackTextField.copy(text)
        )
    }
}
