/*
 * Models a form field whose search result may carry a colour value, kept as a Tint. Assigning
 * searchResult rebuilds the Tint from the result's additionalDetails under the "colour" key, or
 * clears it when the result is null. Parcelling appends a 1/0 presence flag and the Tint after the
 * base FieldModel data, and the Parcel constructor reads them back in the same order. Tint itself
 * parcels just its string.
 */
package app.barrel3

import android.os.Parcel
import android.os.Parcelable
import app.model2.FieldModel
import app.model2.FieldType
import app.model2.ItemTag
import app.model2.PickListItem
import app.model2.SimpleSearchResult
import com.ixrozo.norvano.ParcelableItem

class Paint2 : FieldModel {
    private var colour: Tint? = null

    constructor(type: FieldType, name: String, items: List<ItemTag>? = null) : super(type, name, items)

    override var searchResult: SimpleSearchResult?
        get() = super.searchResult
        set(value) {
            // A null result clears colour; a result without a "colour" entry also ends with null,
            // through fromMap.
            if (value != null) {
                colour = Tint.fromMap(value.additionalDetails)
            } else {
                colour = null
            }
            super.searchResult = value
        }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        if (colour != null) {
            dest.writeInt(1)
            dest.writeParcelable(colour, flags)
        } else {
            dest.writeInt(0)
        }
    }


    constructor(parcel: Parcel) : super(parcel) {
        // Reads the presence flag written by writeToParcel; a Tint follows only when it is
        // non-zero.
        colour = if (parcel.readInt() != 0) {
            parcel.readParcelable<Tint>(
                Tint::class.java.getClassLoader()
            )!!
        } else {
            null
        }
    }

    /**
     * Wraps one colour string; both constructors are private, so instances come only from fromMap
     * or the Parcel creator.
     */
    class Tint private constructor(private var tint: String) : ParcelableItem {

        /**
         * A null string read from the parcel becomes an empty string, so tint is never null.
         */
        private constructor(parcel: Parcel) : this(parcel.readString()?: "")

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(tint)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Tint?> = object : Parcelable.Creator<Tint?> {
                override fun createFromParcel(parcel: Parcel): Tint? {
                    return Tint(parcel)
                }

                override fun newArray(size: Int): Array<Tint?> {
                    return arrayOfNulls<Tint>(size)
                }
            }
            fun fromMap(additionalDetails: Map<String, String>?): Tint? {
                // The elvis return exits before any Tint is built when the map is null or has no
                // "colour" key; mapOf("colour" to "red") gives a Tint holding "red".
                return Tint(additionalDetails?.get("colour") ?: return null)
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Paint2?> = object : Parcelable.Creator<Paint2?> {
            override fun createFromParcel(parcel: Parcel): Paint2? {
                return Paint2(parcel)
            }

            override fun newArray(size: Int): Array<Paint2?> {
                return arrayOfNulls<Paint2>(size)
            }
        }
    }
}
