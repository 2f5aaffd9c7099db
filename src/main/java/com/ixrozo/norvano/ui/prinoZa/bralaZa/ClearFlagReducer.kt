/*
 * Sets only isLoading to true and leaves every other state field unchanged.
 */
package com.ixrozo.norvano.ui.prinoZa.bralaZa

import bralaza.BralaZaState

object ClearFlagReducer : (BralaZaState) -> BralaZaState {
    override fun invoke(state: BralaZaState): BralaZaState {
        return state.copy(isLoading = true)
    }
}
