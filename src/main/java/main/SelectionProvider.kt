package main

import app.operation.VesselUnitModel

/** A page from which the operation reads the vessels the user has selected. */
interface SelectionProvider {
    fun getSelectedVessels(): List<VesselUnitModel>
}
