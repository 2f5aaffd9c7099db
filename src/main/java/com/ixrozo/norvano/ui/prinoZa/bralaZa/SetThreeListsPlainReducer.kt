/*
 * Stores the three lists exactly as given, without sorting or recounting them, and sets
 * numberOfSelectedBarrels back to 0.
 */
package com.ixrozo.norvano.ui.prinoZa.bralaZa

import barrel.Barrel
import barrel.BarrelHeaders
import bralaza.BralaZaState

/**
 * Same as SetThreeListsReducer, but the scanner option and isSelectionDisabled are left unchanged.
 */
class SetThreeListsPlainReducer(
    private val barrels: List<Barrel>,
    private val unmoved: List<BarrelHeaders>,
    private val moved: List<BarrelHeaders>
) : (BralaZaState) -> BralaZaState {
    override fun invoke(state: BralaZaState): BralaZaState {
        // Both button flags are turned off, and numberOfUnmovedBarrels and numberOfMovedBarrels
        // are not recomputed from the new barrel list.
        return state.copy(
            numberOfSelectedBarrels = 0,
            barrels = barrels,
            unmovedBarrelHeaders = unmoved,
            movedBarrelHeaders = moved,
            showPrinoZaButton = false,
            showUndoPrinoZaButton = false
        )
    }
}
