/*
 * Holds a dip measurement's target, unit and transfer amount, plus two mutable DipResultState
 * records: one for before the dip and one for after it. Both records are carried through Android
 * Parcels and kotlinx serialization. The public constructor starts both states empty, and callers
 * then fill their fields or pick one with getResultFor. writeToParcel and the private Parcel
 * constructors must handle fields in exactly the same order, with an int presence flag before each
 * nullable value, so any field that is added or moved must change on both sides together.
 */
package com.ixrozo.norvano

import android.os.Parcel
import android.os.Parcelable
import app.model2.MeasureStage
import com.ixrozo.norvano.dataModels.PostDipActiveSide
import kotlinx.serialization.Serializable

@Serializable()
class DipResult : ParcelableItem {
    var targetDip : String?
    var unit : String?
    var transferAmount : String?

    val pre: DipResultState
    /**
     * These are aliases for pre and post and return the same instances, so edits made through
     * either name are shared.
     */
    val preDipResult: DipResultState get() = pre
    val postDipResult: DipResultState get() = post
    /** The unit the dip volumes are in. */
    val text: String? get() = unit
    val post: DipResultState

    /**
     * Every argument defaults to null, so DipResult() gives an empty result with fresh, empty pre
     * and post states.
     */
    constructor(targetDip: String? = null, unit: String? = null, transferAmount: String? = null) {
        this.targetDip = targetDip
        this.unit = unit
        this.transferAmount = transferAmount
        this.pre = DipResultState()
        this.post = DipResultState()
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<DipResult> {
            override fun createFromParcel(source: Parcel): DipResult = DipResult(source)
            override fun newArray(size: Int): Array<DipResult?> = arrayOfNulls(size)
        }
    }

    // Each nullable string is preceded by a presence flag, as written by writeToParcel.
    private constructor(source: Parcel) {
        this.targetDip = if (source.readInt() != 0) source.readString() else null
        this.unit = if (source.readInt() != 0) source.readString() else null
        this.transferAmount = if (source.readInt() != 0) source.readString() else null
        // If the nested state reads back as null, the non-null assertion throws here instead of
        // building a partial object.
        this.pre = source.readParcelable<DipResultState>(DipResultState::class.java.classLoader)!!
        this.post = source.readParcelable<DipResultState>(DipResultState::class.java.classLoader)!!
    }

    /**
     * Measure shares the post state, so writes for the Measure and Post stages land in the same
     * object.
     */
    fun getResultFor(dipStatus: MeasureStage): DipResultState {
        return when (dipStatus) {
            MeasureStage.Pre -> pre
            MeasureStage.Post, MeasureStage.Measure -> post
        }
    }

    @Serializable()
    class DipResultState : ParcelableItem {

        var volume : String?
        /** The volume a dip reads as. */
        val text: String? get() = volume
        var dip: String?
        var activeSide = PostDipActiveSide.DipSide
        var error : QuameNexError?
        var stepNumber: Int?

        constructor(volume: String? = null, dip: String? = null, error: QuameNexError? = null, stepNumber: Int? = null) {
            this.volume = volume
            this.dip = dip
            this.error = error
            this.stepNumber = stepNumber
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<DipResultState> {
                override fun createFromParcel(source: Parcel): DipResultState = DipResultState(source)
                override fun newArray(size: Int): Array<DipResultState?> = arrayOfNulls(size)
            }
        }

        private constructor(source: Parcel) {
            this.volume = if(source.readInt() != 0) source.readString() else null
            this.dip = if(source.readInt() != 0) source.readString() else null
            // A negative ordinal keeps the default side.
            val sideIndex = source.readInt()
            if (sideIndex >= 0) {
                this.activeSide = PostDipActiveSide.values()[sideIndex]
            }
            this.error = if (source.readInt() != 0) source.readParcelable<QuameNexError>(QuameNexError::class.java.classLoader)!! else null
            // The flag and the value are separate ints, which keeps stepNumber 0 distinct from
            // null: null writes [0], and 0 writes [1, 0].
            this.stepNumber = if (source.readInt() != 0) source.readInt() else null
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // Writes presence flag 1 and then the string, or flag 0 alone; for example, volume
            // "12" writes [1, "12"] and null writes [0].
            var valueToWrite: String? = if (volume != null) volume else null
            if (valueToWrite != null){
                dest.writeInt(1)
                dest.writeString(valueToWrite)
            } else {
                dest.writeInt(0)
            }

            valueToWrite = if (dip != null) dip else null
            if (valueToWrite != null){
                dest.writeInt(1)
                dest.writeString(valueToWrite)
            } else {
                dest.writeInt(0)
            }

            // The side is stored by enum ordinal, so reordering the PostDipActiveSide entries
            // changes which side an existing parcel restores to.
            dest.writeInt(activeSide.ordinal)

            if(error == null){
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                dest.writeParcelable(error, flags)
            }
            if (this.stepNumber == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                dest.writeInt(stepNumber!!)
            }
        }
    }

    /**
     * Writes the three strings with presence flags, then pre and post as nested Parcelables; the
     * private Parcel constructor reads them in this same order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        var valueToWrite = if (targetDip != null) targetDip else null
        if (valueToWrite != null){
            dest.writeInt(1)
            dest.writeString(valueToWrite)
        } else {
            dest.writeInt(0)
        }

        valueToWrite = if (unit != null) unit else null
        if (valueToWrite != null){
            dest.writeInt(1)
            dest.writeString(valueToWrite)
        } else {
            dest.writeInt(0)
        }

        valueToWrite = if (transferAmount != null) transferAmount else null
        if (valueToWrite != null){
            dest.writeInt(1)
            dest.writeString(valueToWrite)
        } else {
            dest.writeInt(0)
        }

        // pre and post are never null, so they are written without a flag, matching the unguarded
        // reads in the Parcel constructor.
        dest.writeParcelable(pre, flags)
        dest.writeParcelable(post, flags)
    }
}
