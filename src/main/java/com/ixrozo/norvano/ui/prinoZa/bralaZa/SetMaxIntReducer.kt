package com.ixrozo.norvano.ui.prinoZa.bralaZa

import bralaza.BralaZaState

/**
 * Sets scanToMoveScanningBarrel to true and nothing else.
 */
object SetMaxIntReducer : (BralaZaState) -> BralaZaState {
    override fun invoke(state: BralaZaState): BralaZaState {
        return state.copy(scanToMoveScanningBarrel = true)
    }
}
