package com.ixrozo.norvano.ui.prinoZa.bralaZa

import bralaza.BralaZaState

/**
 * Sets isSubmitError to true, which has the same effect as SetFlagCReducer.
 */
object SetFlagBReducer : (BralaZaState) -> BralaZaState {
    override fun invoke(state: BralaZaState): BralaZaState {
        return state.copy(isSubmitError = true)
    }
}
