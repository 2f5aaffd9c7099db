package com.ixrozo.norvano.ui.prinoZa.bralaZa

import barrel.ScannerOption
import bralaza.BralaZaState

/**
 * Tap selection is always enabled here, even when the mode is ScanToMove; ScanToMoveModeReducer is
 * the one that disables it.
 */
class SetModeReducer(private val mode: ScannerOption) : (BralaZaState) -> BralaZaState {
    override fun invoke(state: BralaZaState): BralaZaState {
        return state.copy(selectedScannerOption = mode, isSelectionDisabled = false)
    }
}
