package com.ixrozo.norvano.ui.prinoZa.bralaZa

import barrel.Barrel
import barrel.BarrelHeaders
import barrel.ScannerOption
import bralaza.BralaZaState

/**
 * Loads the three lists as given, resets the selected count to 0 and hides move and undo. It also
 * returns to ScanToMove with tap selection disabled.
 */
class SetThreeListsReducer(
    private val barrels: List<Barrel>,
    private val unmoved: List<BarrelHeaders>,
    private val moved: List<BarrelHeaders>
) : (BralaZaState) -> BralaZaState {
    override fun invoke(state: BralaZaState): BralaZaState {
        return state.copy(
            numberOfSelectedBarrels = 0,
            barrels = barrels,
            unmovedBarrelHeaders = unmoved,
            movedBarrelHeaders = moved,
            showPrinoZaButton = false,
            showUndoPrinoZaButton = false,
            selectedScannerOption = ScannerOption.ScanToMove, isSelectionDisabled = true
        )
    }
}
