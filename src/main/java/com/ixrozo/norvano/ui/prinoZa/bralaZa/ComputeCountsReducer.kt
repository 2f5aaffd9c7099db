/*
 * Builds the next state from one barrel list and two header lists captured at construction.
 * Barrels are sorted by name, both header lists go through the view model's orderBarrels, and
 * showUndoPrinoZaButton is turned off.
 */
package com.ixrozo.norvano.ui.prinoZa.bralaZa

import barrel.Barrel
import barrel.BarrelHeaders
import bralaza.BralaZaState

/**
 * Recomputes counts, flags and ordering from the barrels and both header lists.
 */
class  ComputeCountsReducer(
    private val barrels: List<Barrel>,
    private val viewModel: BralaZaViewModel,
    private val unmovedHeaders: List<BarrelHeaders>,
    private val movedHeaders: List<BarrelHeaders>
) : (BralaZaState) -> BralaZaState {
    override fun invoke(state: BralaZaState): BralaZaState {
        val sortedBarrels = barrels.sortedWith(comparator = BarrelIndexComparator())
        val sortedHeaders1 = viewModel.orderBarrels(unmovedHeaders)
        val sortedHeaders2 = viewModel.orderBarrels(movedHeaders)
        // Each barrel is counted in exactly one of these two totals. For example, 5 barrels with 2
        // moved give 3 unmoved and 2 moved, so canSubmit is true.
        val unmovedBarrels = barrels.filter { !it.isMoved }.size
        val movedBarrels = barrels.filter { it.isMoved }.size
        val canSubmit = barrels.filter { it.isMoved }.size > 0
        // selectedPairs is read from the view model when invoke runs. With no moved barrels but
        // one selected pair, canSubmit stays false while hasChanges becomes true.
        val hasChanges = barrels.filter { it.isMoved }.size > 0 || viewModel.selectedPairs.size > 0


        return state.copy(
            canSubmit = canSubmit,
            hasChanges = hasChanges,
            numberOfUnmovedBarrels = unmovedBarrels,
            numberOfMovedBarrels = movedBarrels,
            barrels = sortedBarrels,
            unmovedBarrelHeaders = sortedHeaders1,
            movedBarrelHeaders = sortedHeaders2,
            showUndoPrinoZaButton = false
        )
    }
}
