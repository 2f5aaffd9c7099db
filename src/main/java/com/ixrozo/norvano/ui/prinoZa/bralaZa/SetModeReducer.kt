package com.ixrozo.norvano.ui.prinoZa.bralaZa

import barrel.ScannerOption
import bralaza.BralaZaState

/**
 * Scanning is always disabled here, even when the mode is ScanToMove; ScanToMoveModeReducer is the
 * one that enables it.
 */
class SetModeReducer(private val mode: ScannerOption) : (BralaZaState) -> BralaZaState {
    override fun invoke(state: BralaZaState): BralaZaState {
        return state.copy(mode = mode, isScanEnabled = false)
    }
}
