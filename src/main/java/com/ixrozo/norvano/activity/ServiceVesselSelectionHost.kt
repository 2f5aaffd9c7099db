/*
 * Exposes a BottlingOperation's fields and vessels to a vessel-selection listener, and keeps the
 * implementer's current picks in selectedVessels.
 */
package com.ixrozo.norvano.activity

import bottling.BottlingOperation
import com.ixrozo.norvano.fragments.common.IVesselSelectionOperationListener
import app.model2.FieldModel
import app.operation.VesselUnitModel

interface ServiceVesselSelectionHost : IVesselSelectionOperationListener {
    val vesselSource: BottlingOperation
    val selectedVessels: MutableList<FieldModel>

    fun allVessels(): List<FieldModel> {
        // Builds a new list on each call, with unitsBottled first and then the operation's fields
        // in their order.
        return mutableListOf<FieldModel>().apply {
            add(vesselSource.unitsBottled)
            addAll(vesselSource.fields)
        }
    }

    fun vesselList(): MutableList<VesselUnitModel> {
        // The list is cast, not copied, so edits to the result change the operation's own vessel
        // list.
        return vesselSource.vessels as MutableList<VesselUnitModel>
    }
}
