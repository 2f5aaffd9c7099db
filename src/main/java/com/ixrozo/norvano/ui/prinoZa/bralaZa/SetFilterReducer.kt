package com.ixrozo.norvano.ui.prinoZa.bralaZa

import barrel.Barrel
import barrel.BarrelHeaders
import kotlin.jvm.internal.Ref
import bralaza.BralaZaState

/**
 * Recounts like ComputeCountsReducer and also stores notes and filters. canSubmit and hasChanges
 * are set to true whatever the counts are.
 */
class SetFilterReducer(
    private val barrels: List<Barrel>,
    private val viewModel: BralaZaViewModel,
    private val unmovedHeaders: Ref.ObjectRef<List<BarrelHeaders>>,
    private val movedHeaders: Ref.ObjectRef<List<BarrelHeaders>>,
    private val notes: String,
    private val filters: ArrayList<BarrelHeaders>
) : (BralaZaState) -> BralaZaState {
    override fun invoke(state: BralaZaState): BralaZaState {

        val sortedBarrels = barrels.sortedWith(comparator = BarrelSortComparator())
        // Headers are read from the refs when invoke runs, not when the reducer is built.
        val sortedHeaders1 = viewModel.orderBarrels(unmovedHeaders.element)
        val sortedHeaders2 = viewModel.orderBarrels(movedHeaders.element)
        val unmovedBarrels = barrels.filter { !it.isMoved }.size
        val movedBarrels = barrels.filter { it.isMoved }.size

        return state.copy(
            canSubmit = true,
            hasChanges = true,
            notes = notes,
            filters = filters,
            numberOfUnmovedBarrels = unmovedBarrels,
            numberOfMovedBarrels = movedBarrels,
            barrels = sortedBarrels,
            unmovedBarrelHeaders = sortedHeaders1,
            movedBarrelHeaders = sortedHeaders2,
            isScanning = false
        )
    }
}
