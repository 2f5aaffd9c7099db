package com.ixrozo.norvano.ui.prinoZa.selectLocation

import selectlocation.SelectLocationState

/**
 * Sets isHardwareScannerAvailable to value and changes no other field.
 */
class SetLastFlag(private val value: Boolean) : (SelectLocationState) -> SelectLocationState {
    override fun invoke(reduceState: SelectLocationState): SelectLocationState {
        return reduceState.copy(
            isHardwareScannerAvailable = value
        )
    }
}
