package com.ixrozo.norvano

import app.model2.DipDetailsModel
import app.model2.FieldModel
import app.model2.MeasureStage
import com.ixrozo.norvano.model.TransferType
import app.model2.SideType

/**
 * The dip readings of one tank across a job's steps: the reading before the transfer (Pre), the
 * one after it (Post and Measure), the transfer amount between them and the dip it results in.
 */
class DipState {
    class Reading {
        var side: SideType = SideType.DipSide
        var dip: String? = null
        var volume: String? = null
        var error: QuameNexException? = null
        var index: Int = -1
    }

    val pre = Reading()
    val post = Reading()
    var resultingDip: String? = null
    var unit: String? = null
    var transferAmount: String? = null

    fun reading(mode: MeasureStage): Reading = if (mode == MeasureStage.Pre) pre else post
}

/** The tank a dip field reads: its dip-table endpoint (id) and current volume. */
val FieldModel.tank: DipDetailsModel? get() = dipDetails
val DipDetailsModel.id: String get() = endpoint
val DipDetailsModel.volume: String get() = currentVolume

val FieldModel.direction: TransferType? get() = TransferType.fromType(dipDetails?.type)
val FieldModel.allowsDecimal: Boolean get() = precision > 0
