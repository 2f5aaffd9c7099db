/*
 * Contract for a vessel selection host: it supplies vessel units, a view type and an optional
 * vessel code, and is told when the selection is cleared.
 */
package com.ixrozo.norvano.fragments.common

import app.operation.VesselUnitModel

interface IVesselSelectionOperationListener {
    enum class VesselViewType {
        Editable,
        Uneditable
    }

    fun getViewType(): VesselViewType
    fun getVesselCode(): String? = null
    fun canSelectVessel(vesselUnitModel: VesselUnitModel): Boolean = true
    /**
     * By default this returns only the units whose isSelected is true.
     */
    fun getSelectableVessels(): List<VesselUnitModel> = getVesselUnits().filter { it.isSelected }
    fun getVesselUnits(): List<VesselUnitModel>
    fun onSelectionCleared()

    /**
     * Delegates to canSelectVessel, which allows every unit unless overridden.
     */
    fun isSelectable(vesselUnitModel: VesselUnitModel): Boolean = canSelectVessel(vesselUnitModel)
}
