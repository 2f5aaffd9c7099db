/*
 * Parses an `Area` and its nested building from JSON, returning null instead of throwing whenever
 * a required part is absent or of the wrong type.
 */
package app.stock2

import android.os.Parcelable
import android.util.Log
import kotlinx.parcelize.Parcelize
import org.json.JSONException
import org.json.JSONObject

@Parcelize
data class Area(
    val id: Int,
    val name: String,
    val building: Building
) : Parcelable {

    companion object {

        /**
         * Null JSON, a missing or unparsable building, an id not held as `Int`, or a name not held
         * as `String` each return null; the `JSONException` is logged, then caught below.
         */
        fun fromJson(json: JSONObject?): Area? {
            json ?: return null
            return try {
                val buildingObj = json.optJSONObject("building") ?: return null
                val building = Building.fromJson(buildingObj) ?: return null
                Area(
                    id = json.get("id").takeUnless { it == JSONObject.NULL } as? Int
                        ?: run {
                            Log.d("AppLog", "No value for id")
                            throw JSONException("No value for id")
                        },
                    name = json.get("name").takeUnless { it == JSONObject.NULL } as? String
                        ?: run {
                            Log.d("AppLog", "No value for name")
                            throw JSONException("No value for name")
                        },
                    building = building
                )
            } catch (e: Exception) {
                null
            }
        }
    }
}
