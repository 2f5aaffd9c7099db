package com.ixrozo.norvano.ui.prinoZa.bralaZa

import barrel.Barrel
import barrel.BarrelHeaders
import barrel.ScannerOption
import bralaza.BralaZaState

/**
 * Loads the three lists as given, resets sortOrder to 0 and hides undo. It also returns to
 * ScanToMove with scanning enabled.
 */
class SetThreeListsReducer(
    private val barrels: List<Barrel>,
    private val unmoved: List<BarrelHeaders>,
    private val moved: List<BarrelHeaders>
) : (BralaZaState) -> BralaZaState {
    override fun invoke(state: BralaZaState): BralaZaState {
        return state.copy(
            sortOrder = 0,
            barrels = barrels,
            unmovedBarrelHeaders = unmoved,
            movedBarrelHeaders = moved,
            isScanning = false,
            showUndoPrinoZaButton = false,
            mode = ScannerOption.ScanToMove, isScanEnabled = true
        )
    }
}
