/*
 * Sets isLiveSearchCreateEnabled to value, true or false as given, and leaves every other part of
 * the state unchanged.
 */
package com.ixrozo.norvano.ui.prinoZa.selectLocation

import selectlocation.SelectLocationState

class SetBooleanFlag(private val value: Boolean) : (SelectLocationState) -> SelectLocationState {
    override fun invoke(reduceState: SelectLocationState): SelectLocationState {
        return reduceState.copy(
            isLiveSearchCreateEnabled = value
        )
    }
}
