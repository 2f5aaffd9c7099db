/*
 * Holds a numeric value with a unit string, can be written to and read from a Parcel, and can be
 * built from JSON. The private Parcel constructor reads the double and then the string, in the
 * same order that writeToParcel writes them.
 */
package app.model2

import android.os.Parcel
import android.os.Parcelable
import com.ixrozo.norvano.ParcelableItem
import org.json.JSONObject

class Measurement(var value: Double, val unit:String) : ParcelableItem {
    @Suppress("unused")
    private constructor(parcel:Parcel) : this(
        parcel.readDouble(),
        parcel.readString() ?: "")


    override fun toString(): String {
        // Value and unit are joined with no space, so 2.5 and "kg" give "2.5kg".
        return "$value$unit"
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Measurement> {
            override fun createFromParcel(parcel: Parcel): Measurement {
                return Measurement(parcel)
            }

            override fun newArray(size: Int): Array<Measurement?> {
                return arrayOfNulls(size)
            }
        }
        fun fromJson(json:JSONObject?):Measurement? {
            if(json == null) return null
            // The value may be any JSON number. A whole number parsed by org.json as Integer
            // is converted to Double.
            val value = json.opt("value").run { if(this==null || this === JSONObject.NULL) null else (this as? Number)?.toDouble() }
            val unit = json.opt("unit").run { if(this==null || this === JSONObject.NULL) null else this as? String}
            // The result is null unless both fields are present and of the right type; for
            // example, a value given as the string "5" gives null.
            return if(value != null && unit != null) Measurement(value, unit) else null
        }
    }
    /**
     * The write order, double then string, must match the reads in the Parcel constructor, or the
     * fields will be read wrongly.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeDouble(value)
        parcel.writeString(unit)
    }

}
