/*
 * Replaces only the unmoved header list with the given one, unsorted, leaving the rest unchanged.
 */
package com.ixrozo.norvano.ui.prinoZa.bralaZa

import barrel.BarrelHeaders
import bralaza.BralaZaState

class SetBarrelListReducer(private val headers: List<BarrelHeaders>) : (BralaZaState) -> BralaZaState {
    override fun invoke(state: BralaZaState): BralaZaState {
        return state.copy(unmovedBarrelHeaders = headers)
    }
}
