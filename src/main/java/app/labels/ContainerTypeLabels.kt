/*
 * Turns each VesselType into a lowercase label. Most follow the case name in snake_case.
 */
package app.labels

import app.operation.VesselUnitModel.VesselType

fun VesselType.toLabel(): String = when (this) {
    VesselType.Tank -> "tank"
    // Glass is the exception and is labelled "carboy".
    VesselType.Glass -> "carboy"
    VesselType.Barrel -> "barrel"
    VesselType.BarrelGroup -> "barrel_group"
    VesselType.Keg -> "keg"
    VesselType.Tanker -> "tanker"
    VesselType.Press -> "press"
    VesselType.Bin -> "bin"
    VesselType.BinGroup -> "bin_group"
    VesselType.Other -> "other"
}
