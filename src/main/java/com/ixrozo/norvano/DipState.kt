package com.ixrozo.norvano

import app.model2.DipDetailsModel
import app.model2.FieldModel
import app.model2.MeasureStage
import com.ixrozo.norvano.dataModels.PostDipActiveSide
import com.ixrozo.norvano.model.TransferType
import app.model2.SideType

/**
 * The dip readings of one tank across a job's steps (the reading before the transfer, the one
 * after it, the transfer amount between them and the dip it results in) are the dip result the
 * field footers show.
 */
typealias DipState = DipResult

fun DipResult.reading(mode: MeasureStage): DipResult.DipResultState = getResultFor(mode)

/** The dip the tank reads after the transfer. */
var DipResult.resultingDip: String?
    get() = targetDip
    set(value) { targetDip = value }

/** The side of the reading the user entered. */
var DipResult.DipResultState.side: SideType
    get() = if (activeSide == PostDipActiveSide.VolumeSide) SideType.VolumeSide else SideType.DipSide
    set(value) { activeSide = if (value == SideType.VolumeSide) PostDipActiveSide.VolumeSide else PostDipActiveSide.DipSide }

/** The step the reading was taken in, -1 when none. */
var DipResult.DipResultState.index: Int
    get() = stepNumber ?: -1
    set(value) { stepNumber = value }

/** The tank a dip field reads: its dip-table endpoint (id) and current volume. */
val FieldModel.tank: DipDetailsModel? get() = dipDetails
val DipDetailsModel.id: String get() = endpoint
val DipDetailsModel.volume: String get() = currentVolume

val FieldModel.direction: TransferType? get() = TransferType.fromType(dipDetails?.type)
val FieldModel.allowsDecimal: Boolean get() = precision > 0
