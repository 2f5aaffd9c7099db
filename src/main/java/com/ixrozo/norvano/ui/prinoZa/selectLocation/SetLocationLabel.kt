package com.ixrozo.norvano.ui.prinoZa.selectLocation

import selectlocation.SelectLocationState

/**
 * Fills the orientation field with text and stores index as selectedOrientationIndex, so the label
 * and the index change together.
 */
class SetLocationLabel(private val text: String, private val index: Int) : (SelectLocationState) -> SelectLocationState {
    override fun invoke(reduceState: SelectLocationState): SelectLocationState {
        return reduceState.copy(
            orientationTextField = reduceState.orientationTextField.copy(text),
            selectedOrientationIndex = index
        )
    }
}
