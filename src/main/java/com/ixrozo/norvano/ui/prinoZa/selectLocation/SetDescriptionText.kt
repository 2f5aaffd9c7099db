/*
 * Puts text into the to-stack field via copy; the stack field and the rest of the state stay
 * unchanged.
 */
package com.ixrozo.norvano.ui.prinoZa.selectLocation

import selectlocation.SelectLocationState

class SetDescriptionText(private val text: String) : (SelectLocationState) -> SelectLocationState {
    override fun invoke(reduceState: SelectLocationState): SelectLocationState {
        return reduceState.copy(
            toStackTextField = reduceState.toStackTextField.copy(text)
        )
    }
}
