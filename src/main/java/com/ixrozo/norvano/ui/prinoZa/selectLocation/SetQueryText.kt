/*
 * Puts text into the bay field via copy, keeping the field's other settings and leaving all other
 * state untouched.
 */
package com.ixrozo.norvano.ui.prinoZa.selectLocation

import selectlocation.SelectLocationState

class SetQueryText(private val text: String) : (SelectLocationState) -> SelectLocationState {
    override fun invoke(reduceState: SelectLocationState): SelectLocationState {
        return reduceState.copy(
            bayTextField = reduceState.bayTextField.copy(text)
        )
    }
}
