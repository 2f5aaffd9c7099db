/*
 * Holds a latitude, a longitude and an optional address, and converts them to a string-keyed map,
 * from an org.json object, and to and from an Android Parcel. toMap and fromJson use the same
 * keys, and writeToParcel and CREATOR keep the same field order.
 */
package app.data

import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import kotlinx.serialization.Serializable
import org.json.JSONException
import org.json.JSONObject

@Serializable
data class MyLocation(
    val latitude: Double,
    val longitude: Double,
    var address: String?
) : Parcelable {

    /**
     * A null address leaves its key out, since the map values are non-null Any.
     */
    fun toMap(): Map<String, Any> {
        val map = mutableMapOf<String, Any>(
            LAT_JSON_NAME to latitude,
            LONG_JSON_NAME to longitude
        )
        address?.let {
            map[FORMATTED_ADDRESS_JSON_NAME] = it
        }
        return map
    }


    companion object {

        private const val LAT_JSON_NAME = "latitude"
        private const val LONG_JSON_NAME = "longitude"
        private const val FORMATTED_ADDRESS_JSON_NAME = "formattedAddress"

        /**
         * Returns null for a null object or on any failure. Latitude and longitude must be present
         * and hold numbers; any other value throws and is caught below.
         */
        fun fromJson(json: JSONObject?): MyLocation? {
            json ?: return null
            return try {
                // JSONObject.get already throws for a missing key; the elvis branch covers a value
                // that is present but not a Number, such as a quoted string.
                MyLocation(
                    json.get(LAT_JSON_NAME).let { (it as? Number)?.toDouble() }
                        ?: run {
                            Log.d("appLog", "No value for $LAT_JSON_NAME")
                            throw JSONException("No value for $LAT_JSON_NAME")
                        },
                    json.get(LONG_JSON_NAME).let { (it as? Number)?.toDouble() }
                        ?: run {
                            Log.d("appLog", "No value for $LONG_JSON_NAME")
                            throw JSONException("No value for $LONG_JSON_NAME")
                        },
                    json.opt(FORMATTED_ADDRESS_JSON_NAME)?.let {
                        it as? String
                    }
                )
            } catch (_: Exception) {
                null
            }
        }

        @JvmField
        val CREATOR: Parcelable.Creator<MyLocation> = object : Parcelable.Creator<MyLocation> {
            // Reads in the order writeToParcel writes: latitude, longitude, then the address,
            // which may be null.
            override fun createFromParcel(parcel: Parcel) = MyLocation(
                latitude = parcel.readDouble(),
                longitude = parcel.readDouble(),
                address = parcel.readString()
            )

            override fun newArray(size: Int): Array<MyLocation?> = arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeDouble(latitude)
        parcel.writeDouble(longitude)
        parcel.writeString(address)
    }
}
