package com.ixrozo.norvano.ui.prinoZa.bralaZa

import barrel.ScannerOption
import bralaza.BralaZaState

/**
 * Entering ScanToMove also disables tap selection, unlike SetModeReducer, which enables it for any
 * mode.
 */
object ScanToMoveModeReducer : (BralaZaState) -> BralaZaState {
    override fun invoke(state: BralaZaState): BralaZaState {
        return state.copy(selectedScannerOption = ScannerOption.ScanToMove, isSelectionDisabled = true)
    }
}
