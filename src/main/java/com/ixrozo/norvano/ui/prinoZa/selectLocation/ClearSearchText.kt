package com.ixrozo.norvano.ui.prinoZa.selectLocation

import selectlocation.SelectLocationState

/**
 * Empties the orientation text and clears selectedOrientationIndex, so the label and the index stay
 * in step.
 */
object ClearSearchText : (SelectLocationState) -> SelectLocationState {
    override fun invoke(reduceState: SelectLocationState): SelectLocationState {
        return reduceState.copy(
            orientationTextField = reduceState.orientationTextField.copy(""),
            selectedOrientationIndex = null
        )
    }
}
