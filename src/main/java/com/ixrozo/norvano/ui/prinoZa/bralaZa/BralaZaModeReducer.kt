package com.ixrozo.norvano.ui.prinoZa.bralaZa

import bralaza.ScreenEvent
import bralaza.BralaZaState

/**
 * Switching the top bar to BralaZa also resets isSubmitError to false.
 */
object BralaZaModeReducer : (BralaZaState) -> BralaZaState {
    override fun invoke(state: BralaZaState): BralaZaState {
        return state.copy(topBarType = ScreenEvent.BralaZa, isSubmitError = false)
    }
}
