/*
 * Holds one named measurement, with a value, a unit and a recorded time, and moves it between
 * JSON, Parcel and kotlinx serialization. fromJson builds it from a JSONObject and returns null
 * when a required field is missing or has the wrong type. writeToParcel and invoke must handle the
 * fields in the same order, because a Parcel keeps no field names.
 */
package app.additions

import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import kotlinx.serialization.Serializable
import org.json.JSONException
import org.json.JSONObject

@Serializable
data class Metric(val id: Int, val name: String, val value: String, val unit: String, val recordedTime: Long ) : Parcelable
{
    override fun describeContents(): Int
    {
        return 0
    }

    // Writes id, name, value, unit and recordedTime in that order; invoke reads them back in
    // exactly this sequence, so adding or reordering a field means changing both.
    override fun writeToParcel(out: Parcel, flags: Int)
    {
        out.writeInt(id)
        out.writeString(name)
        out.writeString(value)
        out.writeString(unit)
        out.writeLong((recordedTime))

    }

    companion object
    {
        @JvmField val CREATOR = object : Parcelable.Creator<Metric> {
            override fun createFromParcel(parcel: Parcel): Metric
            {
                return Metric(parcel)
            }
            override fun newArray(size: Int): Array<Metric?> { return arrayOfNulls(size) }
        }

        // A null jsonObject returns null before any parsing.
        fun fromJson(jsonObject: JSONObject?): Metric?
        {
            jsonObject ?: return null
            var result: Metric? = null

            try {
                // get throws when a key is absent, and the as? casts on metricId and metricName need
                // the exact boxed type, so a number held as a different boxed type also fails.
                // value and unit default to empty.
                result = Metric(
                    // Required fields must be present and of the expected type, otherwise parsing fails
                    id = (jsonObject.get("metricId").takeIf { it != JSONObject.NULL } as? Int)
                        ?: run {
                            Log.d("appLog", "No value for metricId")
                            throw JSONException("No value for metricId")
                        },
                    name = (jsonObject.get("metricName").takeIf { it != JSONObject.NULL } as? String)
                        ?: run {
                            Log.d("appLog", "No value for metricName")
                            throw JSONException("No value for metricName")
                        },
                    value = (jsonObject.opt("value")?.takeIf { it != JSONObject.NULL } as? String) ?: "",
                    unit = (jsonObject.opt("unit")?.takeIf { it != JSONObject.NULL } as? String) ?: "",
                    recordedTime = (jsonObject.get("recorded").takeIf { it != JSONObject.NULL } as? Number)?.toLong()
                        ?: run {
                            Log.d("appLog", "No value for recorded")
                            throw JSONException("No value for recorded")
                        }
                )

            }catch(e: Exception){
            }
            // Any exception inside the try leaves result at null, so callers receive null and
            // never see the exception.
            return result
        }

        // invoke lets Metric(parcel) read like a constructor call; the !! relies on writeToParcel
        // having written non-null strings, which holds because those fields are non-null Strings.
        internal operator fun invoke(parcel: Parcel): Metric = Metric(
            parcel.readInt(),
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readLong()
        )

    }

}
