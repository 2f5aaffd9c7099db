package com.ixrozo.norvano.activity

import bottling.BottlingOperation
import com.ixrozo.norvano.fragments.common.IVesselSelectionOperationListener
import app.model2.FieldModel
import app.operation.VesselUnitModel

interface ShipVesselSelectionHost : IVesselSelectionOperationListener {
    val vesselSource: BottlingOperation

    /**
     * The result is dispatchTo first, then the fields. It is a new list, so changing it does not
     * change vesselSource.
     */
    val selectedVessels: List<FieldModel>
        get() = mutableListOf<FieldModel>().apply {
            add(vesselSource.dispatchTo)
            addAll(vesselSource.fields)
        }

    /**
     * Returns the source's own list, so changes made through it change vesselSource.
     */
    override fun getVesselUnits(): List<VesselUnitModel> {
        return vesselSource.vessels
    }
}
