/*
 * Holds a list of product field pairs plus an endpoint string, and converts it to and from a
 * Parcel and a JSONObject. writeToParcel and CREATOR must agree on order: pair count, each pair,
 * then the endpoint. fromJson returns null instead of throwing when the input is null or
 * malformed.
 */
package app.stock

import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import app.model2.ProductFieldPair
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

data class Fields(
    val fieldPairs: List<ProductFieldPair>,
    val endpoint: String
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, index: Int) {
        // The count goes first so createFromParcel knows how many pairs to read before it reaches
        // the endpoint string.
        out.writeInt(fieldPairs.size)
        for (pair in fieldPairs) {
            pair.writeToParcel(out, index)
        }
        out.writeString(endpoint)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Fields> {
            override fun createFromParcel(parcel: Parcel): Fields {
                val size = parcel.readInt()
                val fieldPairs = ArrayList<ProductFieldPair>(size)
                repeat(size) {
                    // Each pair reads its own values from the parcel, so this loop must stay in
                    // the same order as writeToParcel.
                    fieldPairs.add(ProductFieldPair.CREATOR.createFromParcel(parcel))
                }
                return Fields(
                    fieldPairs = fieldPairs,
                    endpoint = parcel.readString()!!
                )
            }

            override fun newArray(size: Int): Array<Fields?> =
                arrayOfNulls(size)
        }

        fun fromJson(json: JSONObject?): Fields? {
            if (json == null) {
                return null
            }
            return try {
                val fieldsOrNull = json.opt("fields")
                val fieldsJson = if (fieldsOrNull == null || fieldsOrNull == JSONObject.NULL) {
                    null
                } else {
                    // A value that is present but is not an array, such as a string, becomes null
                    // and so gives an empty list.
                    fieldsOrNull as? JSONArray
                }
                // An element that is not an object makes getJSONObject throw, which makes the
                // whole result null. Pairs whose fromJson returns null are dropped, so two
                // elements with one bad pair yield one pair.
                val fields = if (fieldsJson != null) {
                    (0 until fieldsJson.length()).map { index ->
                        fieldsJson.getJSONObject(index)
                    }.mapNotNull { fieldJson ->
                        ProductFieldPair.fromJson(fieldJson)
                    }.toList<ProductFieldPair>()
                } else {
                    ArrayList<ProductFieldPair>()
                }
                // get throws when endpoint is absent, and the catch turns that into null, unlike
                // the optional fields key.
                val endpointValue = json.get("endpoint")
                val endpoint = if (endpointValue == JSONObject.NULL) {
                    null
                } else {
                    endpointValue as? String
                }
                if (endpoint != null) {
                    Fields(
                        fieldPairs = fields,
                        endpoint = endpoint
                    )
                } else {
                    Log.d("appLog", "No value for endpoint")
                    throw JSONException("No value for endpoint")
                }
            } catch (e: Exception) {
                null
            }
        }
    }
}
