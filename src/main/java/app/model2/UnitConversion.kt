/*
 * Holds a unit name with its conversion factor. It can be built from a parcel or from a JSON
 * object, and it is written back to a parcel. The parcel constructor reads the fields in the same
 * order that writeToParcel writes them: unit, then factor.
 */
package app.model2

import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import com.ixrozo.norvano.ParcelableItem
import org.json.JSONException
import org.json.JSONObject

open class UnitConversion(
        val unit:String,
        val conversionFactor:Double
)  : ParcelableItem {

    /**
     * A null unit string read from the parcel becomes an empty string.
     */
    protected constructor(parcel: Parcel) : this(
            parcel.readString() ?: "",
            parcel.readDouble()
    )

    protected constructor(data: JSONObject) : this(
            unit = data.get("unit")?.takeIf { it != JSONObject.NULL } as? String  ?:  kotlin.run {
                Log.d("norvanoLog", "No value for unit")
                throw JSONException("No value for unit")
            },
            conversionFactor = (data.get("conversionFactor")?.takeIf { it != JSONObject.NULL } as? Number)?.toDouble()  ?: kotlin.run {
                Log.d("norvanoLog", "No value for conversionFactor")
                throw JSONException("No value for conversionFactor")
            }
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(unit)
        parcel.writeDouble(conversionFactor)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UnitConversion> = object : Parcelable.Creator<UnitConversion> {
            override fun createFromParcel(parcel: Parcel): UnitConversion {
                return UnitConversion(parcel)
            }

            override fun newArray(size: Int): Array<UnitConversion?> {
                return arrayOfNulls(size)
            }
        }
    }
}
