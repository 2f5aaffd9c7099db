/*
 * Holds a signed rate of change with its unit and renders it as a localized string with a trend
 * arrow. It can travel in a Parcel or be built from JSON. writeToParcel and RateOfChangeCreator
 * must read and write the fields in the same order, including the presence flag written before the
 * sign. fromJson rejects any object that lacks a field.
 */
package app.model2

import android.os.Parcel
import android.os.Parcelable
import com.ixrozo.norvano.R
import com.ixrozo.norvano.getLocalizedString
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import org.json.JSONObject
import com.ixrozo.norvano.getFormattedString

@Serializable
@SerialName("com.ixrozo.norvano.dataModels.RateOfChange")
data class RateOfChange(
    private val description: String,
    private val value: Double,
    val sign: Char?,
    val absValue: Double,
    val unit: String
) : Parcelable {
    /**
     * A '+' sign gives an up arrow and a '-' sign gives a down arrow, each followed by two spaces.
     * A null or any other sign gives an empty prefix, so toString shows only the absolute value.
     */
    fun getTrendArrow(): String {
        return when (sign ?: ' ') {
            '+' -> "▲  "
            '-' -> "▼  "
            else -> ""
        }
    }

    override fun toString(): String =
        getFormattedString(R.string.rate_of_change_format, "${getTrendArrow()}$absValue", unit)

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(description)
        out.writeDouble(value)
        // A presence flag precedes the optional sign character
        if (sign == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            // The sign is stored as its UTF-16 code, and createFromParcel turns it back into a
            // Char after reading a nonzero flag.
            out.writeInt(sign.code)
        }
        out.writeDouble(absValue)
        out.writeString(unit)
    }

    override fun describeContents() = 0

    class RateOfChangeCreator : Parcelable.Creator<RateOfChange> {
        override fun createFromParcel(parcel: Parcel) = RateOfChange(
            parcel.readString()!!,
            parcel.readDouble(),
            if (parcel.readInt() == 0) null else parcel.readInt().toChar(),
            parcel.readDouble(),
            parcel.readString()!!,
        )

        override fun newArray(size: Int) = arrayOfNulls<RateOfChange>(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RateOfChange> = RateOfChangeCreator()

        fun fromJson(json: JSONObject?): RateOfChange? {
            if (json == null) return null
            val description = json.opt("description") as? String
            val value = (json.opt("value") as? Number)?.toDouble()
            val sign = json.opt("sign") as? String
            val absValue = (json.opt("absValue") as? Number)?.toDouble()
            val unit = json.opt("unit") as? String
            // Any absent or wrongly typed key returns null rather than a partial object. An empty
            // sign string still passes this check and becomes a null sign through firstOrNull.
            if (description == null || value == null || sign == null || absValue == null || unit == null) return null
            return RateOfChange(
                description = description,
                value = value,
                sign = sign.firstOrNull(),
                absValue = absValue,
                unit = unit
            )
        }
    }
}
