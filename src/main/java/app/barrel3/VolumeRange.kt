/*
 * Models a range form field with numeric start and end bounds, a label and an optional volume
 * multiplier. span is computed on each read, so it follows any change to the bounds. Assigning
 * availableOptions rebuilds the multiplier from the first option's "volumeFactor" detail.
 * Parcelling appends a 1/0 presence flag and the Multiplier after the base FieldModel data, read
 * back in the same order by the Parcel constructor.
 */
package app.barrel3

import android.os.Parcel
import android.os.Parcelable
import app.model2.FieldModel
import app.model2.FieldType
import app.model2.ItemTag
import app.model2.PickListItem
import com.ixrozo.norvano.ParcelableItem

/**
 * A range selector.
 */
class VolumeRange : FieldModel {
    var start: Double = 0.0
    var end: Double = 0.0
    var label: String = ""
    var multiplier: Multiplier? = null
        private set

    /**
     * Start 2.0 and end 5.5 give 3.5; an end below start gives a negative span, since nothing
     * orders the bounds.
     */
    val span: Double
        get() = end - start

    constructor(type: FieldType, name: String, items: List<ItemTag>? = null) : super(type, name, items)

    override var availableOptions: List<PickListItem>
        get() = super.availableOptions
        set(values) {
            // Only the first option counts; an empty list, or a first option without a usable
            // factor, clears the multiplier.
            multiplier = Multiplier.factory(values.firstOrNull()?.additionalDetails)
            super.availableOptions = values
        }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        if (multiplier != null) {
            dest.writeInt(1)
            dest.writeParcelable(multiplier, flags)
        } else {
            dest.writeInt(0)
        }
    }

    constructor(parcel: Parcel) : super(parcel) {
        // Reads the presence flag; a Multiplier follows only when it is non-zero.
        multiplier = if (parcel.readInt() != 0) {
            parcel.readParcelable<Multiplier>(
                Multiplier::class.java.getClassLoader()
            )!!
        } else {
            null
        }
    }

    /**
     * Holds one factor; the private constructors leave factory and the Parcel creator as the only
     * ways to build one.
     */
    class Multiplier private constructor(factor: Double) : ParcelableItem {
        var factor: Double = factor
            private set

        /**
         * Reads the single double that writeToParcel writes.
         */
        private constructor(parcel: Parcel) : this(parcel.readDouble())

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeDouble(factor)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Multiplier?> = object : Parcelable.Creator<Multiplier?> {
                override fun createFromParcel(parcel: Parcel): Multiplier? {
                    return Multiplier(parcel)
                }

                override fun newArray(size: Int): Array<Multiplier?> {
                    return arrayOfNulls<Multiplier>(size)
                }
            }

            fun factory(additionalDetails: Map<String, String>?): Multiplier? {
                // Returns null for a null map or a missing key, and the next line returns null for
                // text that is not a number: "1.5" gives factor 1.5, "x" gives null.
                val volumeFactor = additionalDetails?.get("volumeFactor") ?: return null
                return Multiplier(volumeFactor.toDoubleOrNull() ?: return null)
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VolumeRange?> = object : Parcelable.Creator<VolumeRange?> {
            override fun createFromParcel(parcel: Parcel): VolumeRange? {
                return VolumeRange(parcel)
            }

            override fun newArray(size: Int): Array<VolumeRange?> {
                return arrayOfNulls<VolumeRange>(size)
            }
        }
    }
}
