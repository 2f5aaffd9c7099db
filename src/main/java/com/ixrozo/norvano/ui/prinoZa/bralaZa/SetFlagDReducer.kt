/*
 * Turns showNetworkError on and showGenericError off, so only the network error is flagged.
 */
package com.ixrozo.norvano.ui.prinoZa.bralaZa

import bralaza.BralaZaState

object SetFlagDReducer : (BralaZaState) -> BralaZaState {
    override fun invoke(state: BralaZaState): BralaZaState {
        return state.copy(
            showNetworkError = true,
            showGenericError = false,
        )
    }
}
