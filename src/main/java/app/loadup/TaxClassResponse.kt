/*
 * Extends FieldModel with a TaxClass taken from the requiresTaxClass entry of the first selected
 * pick-list item's additionalDetails. Both the JSON constructor and the selectedValues setter
 * recompute it, so it follows the current selection. The Parcel path instead writes it after the
 * superclass data as a presence flag plus the parcelled object.
 */
package app.loadup

import android.os.Parcel
import android.os.Parcelable
import app.model2.FieldModel
import app.model2.PickListItem
import com.ixrozo.norvano.ParcelableItem
import org.json.JSONObject

class TaxClassResponse : FieldModel {

    var taxClass: TaxClass? = null
        private set

    constructor(parcel: Parcel) : super(parcel) {
        taxClass =
            if (parcel.readInt() != 0) parcel.readParcelable<TaxClass>(TaxClass::class.java.classLoader)!! else null
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        val local = taxClass
        if (local != null) {
            dest.writeInt(1)
            dest.writeParcelable(local, flags)
        } else {
            dest.writeInt(0)
        }
    }

    constructor(dict: JSONObject) : super(dict) {
        // If the super constructor assigns selectedValues, the overriding setter runs before this
        // class's taxClass = null initializer, which then resets it; recomputing here restores the
        // value. An empty selection or a missing key leaves it null.
        taxClass = TaxClass.fromMap(selectedValues.firstOrNull()?.additionalDetails)
    }

    override var selectedValues: List<PickListItem>
        get() = super.selectedValues
        set(values) {
            // Derived before delegating to super, so taxClass always matches the list just set; an
            // empty list gives null.
            taxClass = TaxClass.fromMap(values.firstOrNull()?.additionalDetails)
            super.selectedValues = values
        }

    class TaxClass private constructor(private var value: String) : ParcelableItem {

        /**
         * Only the exact string "true" counts as enabled, so e.g. "True" or "1" gives false.
         */
        fun isEnabled(): Boolean = value == "true"

        /**
         * A null string read from the parcel becomes "", which isEnabled treats as false.
         */
        private constructor(parcel: Parcel) : this(parcel.readString() ?: "")

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(value)
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<TaxClass> {
                override fun createFromParcel(source: Parcel): TaxClass = TaxClass(source)

                override fun newArray(size: Int): Array<TaxClass?> = arrayOfNulls(size)
            }

            fun fromMap(map: Map<String, Any?>?): TaxClass? {
                // A null map or a missing key gives null, while a present value must be a String
                // because of the hard cast.
                return map?.get("requiresTaxClass")?.let { it as String }?.let { TaxClass(it) }
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<TaxClassResponse> {
            override fun createFromParcel(source: Parcel): TaxClassResponse =
                TaxClassResponse(source)

            override fun newArray(size: Int): Array<TaxClassResponse?> = arrayOfNulls(size)
        }
    }
}
