package com.ixrozo.norvano.fragments.common

import app.barrel3.Barrel
import app.dipping.DipFieldGroup
import app.operation.VesselUnitModel

/** The rows that hold a vessel, as the press screen reads and saves them. */
val VesselFieldFragment.fieldItems: List<DipFieldGroup> get() = getNonEmptyGroups()

val VesselFieldFragment.totalAmount: Double get() = getTotalAmount()

/** The row's vessel, under the name the press screen reads its details by. */
val DipFieldGroup.tankDetailsModel: Barrel get() = vessel

val DipFieldGroup.Parser.PARSER: DipFieldGroup.Parser get() = this

fun DipFieldGroup.Parser.parse(vesselUnit: VesselUnitModel?): DipFieldGroup? = fromOperation(vesselUnit)
