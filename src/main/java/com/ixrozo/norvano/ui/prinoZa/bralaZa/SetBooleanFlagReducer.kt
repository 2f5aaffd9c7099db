package com.ixrozo.norvano.ui.prinoZa.bralaZa

import bralaza.BralaZaState

/**
 * Sets only isScanOptionsMenuExpanded, to the given value.
 */
class SetBooleanFlagReducer(private val value: Boolean) : (BralaZaState) -> BralaZaState {
    override fun invoke(state: BralaZaState): BralaZaState {
        return state.copy(isScanOptionsMenuExpanded = value)
    }
}
