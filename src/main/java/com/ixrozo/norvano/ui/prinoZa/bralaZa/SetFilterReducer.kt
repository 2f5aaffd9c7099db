/*
 * Returns a copy of the state carrying the constructor's barrels, header lists, notes and task
 * list. The view model is used only to run orderBarrels on both header lists, so selectedPairs
 * plays no part here.
 */
package com.ixrozo.norvano.ui.prinoZa.bralaZa

import barrel.Barrel
import barrel.BarrelHeaders
import app.model2.Task
import bralaza.BralaZaState

/**
 * Recounts like ComputeCountsReducer and also stores notes and attachments. canSubmit and hasChanges
 * are set to true whatever the counts are.
 */
class SetFilterReducer(
    private val barrels: List<Barrel>,
    private val viewModel: BralaZaViewModel,
    private val unmovedHeaders: List<BarrelHeaders>,
    private val movedHeaders: List<BarrelHeaders>,
    private val notes: String?,
    private val filters: ArrayList<Task>
) : (BralaZaState) -> BralaZaState {
    override fun invoke(state: BralaZaState): BralaZaState {

        val sortedBarrels = barrels.sortedWith(comparator = BarrelSortComparator())
        val sortedHeaders1 = viewModel.orderBarrels(unmovedHeaders)
        val sortedHeaders2 = viewModel.orderBarrels(movedHeaders)
        // With 4 barrels, 1 of them moved, the counts are 3 and 1; canSubmit and hasChanges stay
        // true even with 0 moved.
        val unmovedBarrels = barrels.filter { !it.isMoved }.size
        val movedBarrels = barrels.filter { it.isMoved }.size

        // filters is stored as notesAttachments as given, and showPrinoZaButton is turned off
        // while showUndoPrinoZaButton keeps its incoming value.
        return state.copy(
            canSubmit = true,
            hasChanges = true,
            notes = notes,
            notesAttachments = filters,
            numberOfUnmovedBarrels = unmovedBarrels,
            numberOfMovedBarrels = movedBarrels,
            barrels = sortedBarrels,
            unmovedBarrelHeaders = sortedHeaders1,
            movedBarrelHeaders = sortedHeaders2,
            showPrinoZaButton = false
        )
    }
}
