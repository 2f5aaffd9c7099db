/*
 * Models a form field that may carry a weight-based pricing rule, derived from pick-list item
 * details. The rule is rebuilt whenever availableOptions is assigned, from the item singleOrNull
 * yields for the options, and once after JSON construction from selectedValues. WeightRule holds
 * an optional rate, a weight-calculation switch and an optional rate unit, built from string
 * details by factory. Both Pricing and WeightRule parcel optional values as a 1/0 flag followed by
 * the value, and read them back in the write order.
 */
package app.barrel3

import android.os.Parcel
import android.os.Parcelable
import app.model2.FieldModel
import app.model2.FieldType
import app.model2.ItemTag
import app.model2.PickListItem
import com.ixrozo.norvano.ParcelableItem
import com.ixrozo.norvano.singleOrNull
import org.json.JSONObject

/**
 * A weight handler
 *
 */
class Pricing : FieldModel {
    var weightRule: WeightRule? = null
        private set

    constructor(type: FieldType, name: String, items: List<ItemTag>? = null) : super(type, name, items)

    constructor(parcel: Parcel) : super(parcel) {
        // Reads the presence flag from writeToParcel; the WeightRule follows only when it is
        // non-zero.
        weightRule = if (parcel.readInt() != 0) {
            parcel.readParcelable<WeightRule>(
                WeightRule::class.java.getClassLoader()
            )!!
        } else {
            null
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        if (weightRule != null) {
            dest.writeInt(1)
            dest.writeParcelable(weightRule, flags)
        } else {
            dest.writeInt(0)
        }
    }

    override var availableOptions: List<PickListItem>
        get() = super.availableOptions
        set(value) {
            // When singleOrNull yields null, factory receives null details and the rule is
            // cleared.
            weightRule = WeightRule.factory(value.singleOrNull()?.additionalDetails)
            super.availableOptions = value
        }

    constructor(dict: JSONObject) : super(dict) {
        // Unlike the options setter, this reads selectedValues, after the base constructor has
        // parsed the JSON.
        weightRule = WeightRule.factory(selectedValues.singleOrNull()?.additionalDetails)
    }

    /**
     * Immutable; only factory and the Parcel creator can build one.
     */
    class WeightRule private constructor(val rate : Double?, val useWeightCalc : Boolean, val rateUnit: String?): ParcelableItem {

        /**
         * Arguments are evaluated left to right, so the reads follow the write order: flag and
         * rate, the boolean, then flag and unit. takeIf always consumes the flag and, when it is
         * 0, skips the value read and passes null.
         */
        private constructor(parcel: Parcel) : this(
            parcel.takeIf { parcel.readInt() != 0 }?.readDouble(),
            parcel.readBoolean(),
            parcel.takeIf { parcel.readInt() != 0 }?.readString(),
        )

        override fun writeToParcel(dest: Parcel, flags: Int) {
            if (rate != null) {
                dest.writeInt(1)
                dest.writeDouble(rate)
            } else {
                dest.writeInt(0)
            }
            dest.writeBoolean(useWeightCalc)
            if (rateUnit != null) {
                dest.writeInt(1)
                dest.writeString(rateUnit)
            } else {
                dest.writeInt(0)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<WeightRule> = object : Parcelable.Creator<WeightRule> {
                override fun createFromParcel(parcel: Parcel): WeightRule {
                    return WeightRule(parcel)
                }

                override fun newArray(size: Int): Array<WeightRule?> {
                    return arrayOfNulls(size)
                }
            }

            fun factory(additionalDetails: Map<String, String>?): WeightRule?{
                // A null map or a missing "useWeightCalc" key returns null with no rule; otherwise
                // only the exact text "true" sets the switch, so "TRUE" or "yes" give false.
                val useWeightCalc = (additionalDetails?.get("useWeightCalc") ?: return null) == "true"
                // A rate that is absent or not a number becomes null rather than failing: "2.5"
                // gives 2.5, "abc" gives null.
                val rate = additionalDetails?.get("rate")?.toDoubleOrNull()
                val rateUnit = additionalDetails?.get("rateUnit")
                return WeightRule(rate, useWeightCalc, rateUnit)
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Pricing> = object : Parcelable.Creator<Pricing> {
            override fun createFromParcel(parcel: Parcel): Pricing {
                return Pricing(parcel)
            }

            override fun newArray(size: Int): Array<Pricing?> {
                return arrayOfNulls(size)
            }
        }
    }
}
