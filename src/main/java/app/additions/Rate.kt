/*
 * Holds an amount string and its rate unit, built from JSON or from a Parcel. fromJson reads the
 * keys amount and rate, and each falls back to an empty string when it is absent, JSON null or not
 * a string. writeToParcel and invoke share the order amount, then rateUnit.
 */
package app.additions

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject

data class Rate(val amount: String, val rateUnit: String): Parcelable {

    override fun describeContents(): Int { return 0 }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(amount)
        out.writeString(rateUnit)
    }
    /**
     * Equality and hashing use just amount and rateUnit, and hashCode combines them as
     * amount*31+rateUnit, so equal Rates hash equally.
     */
    override fun equals(other: Any?):             Boolean = this === other || other is Rate && amount              == other.amount &&
                                                        rateUnit       == other.rateUnit
    override fun hashCode():                      Int     =  amount.hashCode() * 31 + rateUnit.hashCode()

    companion object RateCompanion {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Rate> {
            override fun createFromParcel(parcel: Parcel): Rate {
                return Rate (parcel)
            }
            override fun newArray(size: Int): Array<Rate?> { return arrayOfNulls(size) }
        }

        fun fromJson(jsonObject: JSONObject?,): Rate? {
            jsonObject ?: return null

            val result: Rate

            try {
                // The JSON key for rateUnit is rate, not rateUnit; a number stored under amount is
                // not a String, so the as? cast turns it into an empty string.
                result = Rate(
                amount   =  (jsonObject.opt("amount")?.takeIf { it != JSONObject.NULL } as? String) ?: "",
                rateUnit =  (jsonObject.opt("rate")?.takeIf { it != JSONObject.NULL } as? String) ?: ""
                )
            } catch (e: Exception) {
                return null
            }
            return result
        }
        // Reads the two strings in the order writeToParcel wrote them.
        internal operator fun invoke(parcel: Parcel) : Rate =
            Rate(
                parcel.readString()!!,
                parcel.readString()!!)
    }
}
