package com.ixrozo.norvano.ui.prinoZa.bralaZa

import bralaza.BralaZaState

/**
 * Sets isSubmitError to true, which has the same effect as SetFlagBReducer.
 */
object SetFlagCReducer : (BralaZaState) -> BralaZaState {
    override fun invoke(state: BralaZaState): BralaZaState {
        return state.copy(isSubmitError = true)
    }
}
