/*
 * Holds one distribution entry as an id, a code, a description and an optional endpoint, and
 * carries it between Android components through Parcel or kotlinx serialization. The companion's
 * parse builds an item from server JSON, while CREATOR rebuilds one from a Parcel written by
 * writeToParcel.
 */
package app.distribution

import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import org.json.JSONException
import org.json.JSONObject

@Serializable
@SerialName("com.ixrozo.norvano.dataModels.stock.distribution.DistributionItem")
data class DistributionItem(val id: Int, val code: String, val description: String, val endpoint: String?) : Parcelable {
    /**
     * Reads the fields in exactly the order writeToParcel writes them, so any change to one must
     * be mirrored in the other; the casts to String throw if a null string was written.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString() as String,
        parcel.readString() as String,
        parcel.readString()
    ) {
    }
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(code)
        parcel.writeString(description)
        parcel.writeString(endpoint)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<DistributionItem> {
            override fun createFromParcel(parcel: Parcel): DistributionItem {
                return DistributionItem(parcel)
            }

            override fun newArray(size: Int): Array<DistributionItem?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Returns null for a null object and for any failure, because the catch below swallows
         * every exception.
         */
        fun parse(obj: JSONObject?): DistributionItem? {
            if (obj == null) return null
            // Missing id or code makes get throw, and a JSON null or wrong type throws the
            // JSONException explicitly; for example {"id":"7","code":"A"} fails because "7" is a
            // String, not an Int.
            try {
                val id = obj.get("id").takeIf { it != JSONObject.NULL } as? Int
                    ?: run {
                        Log.d("norvanoLog", "No value for id")
                        throw JSONException("No value for id")
                    }
                val code = obj.get("code").takeIf { it != JSONObject.NULL } as? String
                    ?: run {
                        Log.d("norvanoLog", "No value for code")
                        throw JSONException("No value for code")
                    }
                // Description is optional and falls back to an empty string, while endpoint stays
                // null when absent, null or not a string.
                val description = obj.opt("description")?.takeIf { it != JSONObject.NULL } as? String ?: ""
                val endpoint = obj.opt("endpoint")?.takeIf { it != JSONObject.NULL } as? String
                return DistributionItem(id, code, description, endpoint)
            } catch (ex: Exception) {
                // malformed JSON yields no item
            }
            return null
        }
    }
}
