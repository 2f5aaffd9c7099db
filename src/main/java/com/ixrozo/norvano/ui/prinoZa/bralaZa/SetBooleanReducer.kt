/*
 * Sets only isToStackFieldAvailable, to the value given at construction; nothing else changes.
 */
package com.ixrozo.norvano.ui.prinoZa.bralaZa

import bralaza.BralaZaState

class SetBooleanReducer(private val value: Boolean) : (BralaZaState) -> BralaZaState {
    override fun invoke(state: BralaZaState): BralaZaState {
        return state.copy(isToStackFieldAvailable = value)
    }
}
