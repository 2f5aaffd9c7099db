/*
 * Turns showGenericError on and showNetworkError off, the mirror of SetFlagDReducer.
 */
package com.ixrozo.norvano.ui.prinoZa.bralaZa

import bralaza.BralaZaState

object SetFlagEReducer : (BralaZaState) -> BralaZaState {
    override fun invoke(state: BralaZaState): BralaZaState {
        return state.copy(
            showNetworkError = false, showGenericError = true,
        )
    }
}
