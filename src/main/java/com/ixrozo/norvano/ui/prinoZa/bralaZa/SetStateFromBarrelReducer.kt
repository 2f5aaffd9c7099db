/*
 * Loads a PrinoZaDetails into the state: it clears both error flags, sorts the barrels by name and
 * orders the headers through the view model's orderBarrels.
 */
package com.ixrozo.norvano.ui.prinoZa.bralaZa

import barrel.PrinoZaDetails
import bralaza.BralaZaState

class SetStateFromBarrelReducer(
    private val details: PrinoZaDetails,
    private val viewModel: BralaZaViewModel
) : (BralaZaState) -> BralaZaState {
    override fun invoke(state: BralaZaState): BralaZaState {
        // Every barrel starts as unmoved, so numberOfUnmovedBarrels copies numberOfBarrels. The
        // moved headers and numberOfMovedBarrels keep their incoming values.
        return state.copy(
            showNetworkError = false,
            showGenericError = false,
            batchCode = details.batchCode,
            numberOfBarrels = details.numberOfBarrels,
            numberOfUnmovedBarrels = details.numberOfBarrels,
            barrels = details.barrels.sortedWith(BarrelIndexComparator2()),
            unmovedBarrelHeaders = viewModel.orderBarrels(details.headers),
            availableBuildings = details.availableBuildings,
            selectedBuildingId = details.selectedBuildingId,
            allowPartialBarrelsMove = details.allowPartialBarrelsMove
        )
    }
}
