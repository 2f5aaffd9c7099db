/*
 * Holds a title and value string pair that can be created only by Parser.parse from JSON or by
 * CREATOR from a Parcel. writeToParcel writes title then value, the order the private Parcel
 * constructor reads them back, with a null string becoming empty.
 */
package app.model2

import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import com.ixrozo.norvano.ParcelableItem
import org.json.JSONException
import org.json.JSONObject

class LabeledValue private constructor(val title : String, val value : String) : ParcelableItem {

    private constructor(parcel: Parcel) : this(
        title = parcel.readString() ?: "",
        value = parcel.readString() ?: ""
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(title)
        dest.writeString(value)
    }

    companion object Parser {
        @JvmField val CREATOR: Parcelable.Creator<LabeledValue> = object : Parcelable.Creator<LabeledValue> {
            override fun createFromParcel(parcel: Parcel) : LabeledValue = LabeledValue(parcel)
            override fun newArray(size: Int) : Array<LabeledValue?> = arrayOfNulls(size)
        }

        /**
         * Unlike the other parsers this one throws instead of returning null: get throws
         * JSONException for a missing key, and a JSON null or non-string value is logged and then
         * raises JSONException as well.
         */
        fun parse(data: JSONObject): LabeledValue {
            val title = data.get("title").takeUnless{it == JSONObject.NULL} as? String ?: run {
                Log.d("appLog", "No value for ${"title"}")
                throw JSONException("No value for ${"title"}")
            }
            val value = data.get("value").takeUnless{it == JSONObject.NULL} as? String ?: run {
                Log.d("appLog", "No value for ${"value"}")
                throw JSONException("No value for ${"value"}")
            }
            return LabeledValue(title, value)
        }
    }
}
