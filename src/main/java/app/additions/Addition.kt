/*
 * An immutable pair of an Additive and a Rate that can be read from a JSON object and sent through
 * an Android Parcel. fromJson returns null, never throws, when the input is null, a field is
 * absent or not an object, or either nested parser gives null. In the parcel the additive's data
 * comes first and the rate's second, and Creator reads them back in that order, so writeToParcel
 * and createFromParcel must change together.
 */
package app.additions

import model.Additive
import android.os.Parcel
import kotlinx.parcelize.parcelableCreator
import android.os.Parcelable
import android.util.Log
import org.json.JSONException
import org.json.JSONObject

class Addition internal constructor(
    val additive: Additive,
    val rate: Rate,
) : Parcelable {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Addition) return false

        if (additive != other.additive) return false
        if (rate != other.rate) return false

        return true
    }

    override fun hashCode(): Int {
        var result = additive.hashCode()
        result = 31 * result + rate.hashCode()
        return result
    }

    override fun toString(): String {
        return "Addition(" +
            "additive=$additive, " +
            "rate=$rate" +
        ")"
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Addition> = Creator()

        /**
         * An absent key makes obj.get throw before anything is logged, while a present JSON null
         * or a non-object value is logged and then thrown; both end in the catch. For example,
         * {"additive": null, "rate": {}} yields null.
         */
        fun fromJson(obj: JSONObject?): Addition? = try {
            if (obj == null) {
                null
            } else {
                // JSON null counts as a missing value.
                val additiveValue = obj.get("additive")
                val additiveObj = (if (additiveValue == JSONObject.NULL) null else additiveValue) as? JSONObject
                if (additiveObj == null) {
                    Log.d("appLog", "No value for " + "additive")
                    throw JSONException("No value for " + "additive")
                }
                val tempAdditive = Additive.fromJson(additiveObj)

                // A rejected additive returns null without reading "rate" at all.
                if (tempAdditive == null) {
                    null
                } else {
                    val rateValue = obj.get("rate")
                    val rateObj = (if (rateValue == JSONObject.NULL) null else rateValue) as? JSONObject
                    if (rateObj == null) {
                        Log.d("appLog", "No value for " + "rate")
                        throw JSONException("No value for " + "rate")
                    }
                    val tempRate = Rate.fromJson(rateObj)

                    if (tempRate == null) {
                        null
                    } else {
                        Addition(
                            additive = tempAdditive,
                            rate = tempRate,
                        )
                    }
                }
            }
        } catch (e: Exception) {
            // Exceptions thrown inside Additive.fromJson or Rate.fromJson also land here, so
            // callers only ever see null for bad input.
            null
        }
    }

    class Creator : Parcelable.Creator<Addition> {
        /**
         * Arguments are evaluated top to bottom, which reads the additive before the rate,
         * matching writeToParcel.
         */
        override fun createFromParcel(parcel: Parcel) = Addition(
            additive = parcelableCreator<Additive>().createFromParcel(parcel),
            rate = Rate.CREATOR.createFromParcel(parcel),
        )

        override fun newArray(size: Int): Array<Addition?> {
            return arrayOfNulls<Addition>(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        additive.writeToParcel(out, flags)
        rate.writeToParcel(out, flags)
    }
}
