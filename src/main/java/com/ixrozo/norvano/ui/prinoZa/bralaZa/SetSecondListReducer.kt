/*
 * Replaces only the moved header list with the given one, without passing it through orderBarrels.
 */
package com.ixrozo.norvano.ui.prinoZa.bralaZa

import barrel.BarrelHeaders
import bralaza.BralaZaState

class SetSecondListReducer(private val headers: List<BarrelHeaders>) : (BralaZaState) -> BralaZaState {
    override fun invoke(state: BralaZaState): BralaZaState {
        return state.copy(movedBarrelHeaders = headers)
    }
}
