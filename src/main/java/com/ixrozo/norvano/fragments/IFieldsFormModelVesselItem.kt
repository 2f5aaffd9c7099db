package com.ixrozo.norvano.fragments

import app.operation.VesselUnitModel

/**
 * A fields form model item that carries a vessel model.
 */
interface IFieldsFormModelVesselItem : IFieldsFormModelItem {
    /**
     * May be null, so callers must handle items without a vessel model.
     */
    val vesselModel: VesselUnitModel?
}
