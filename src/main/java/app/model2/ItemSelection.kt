/*
 * Represents either no selection or a single chosen vessel type.
 */
package app.model2

import app.operation.VesselUnitModel

sealed class ItemSelection {
    object None : ItemSelection()
    class Chosen(val type: VesselUnitModel.VesselType) : ItemSelection()
}
