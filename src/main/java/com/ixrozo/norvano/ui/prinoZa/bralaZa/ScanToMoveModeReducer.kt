package com.ixrozo.norvano.ui.prinoZa.bralaZa

import barrel.ScannerOption
import bralaza.BralaZaState

/**
 * Entering ScanToMove also turns scanning on, unlike SetModeReducer, which turns it off for any
 * mode.
 */
object ScanToMoveModeReducer : (BralaZaState) -> BralaZaState {
    override fun invoke(state: BralaZaState): BralaZaState {
        return state.copy(mode = ScannerOption.ScanToMove, isScanEnabled = true)
    }
}
