package com.ixrozo.norvano.ui.prinoZa.bralaZa

import bralaza.BralaZaState

/**
 * Sets isSubmitError to false and nothing else.
 */
object ClearFlagAReducer : (BralaZaState) -> BralaZaState {
    override fun invoke(state: BralaZaState): BralaZaState {
        return state.copy(isSubmitError = false)
    }
}
