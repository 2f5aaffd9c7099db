/*
 * Parses an id-and-label pair from a JSON object, returning null instead of throwing when either
 * value is absent, JSON null or of the wrong type.
 */
package app.loadup

import android.util.Log
import org.json.JSONException
import org.json.JSONObject

class IdNamePair private constructor (val id: Int, val label: String) {

    companion object {

        fun fromJson(data: JSONObject): IdNamePair? {

            return try {
                // get throws JSONException for an absent key, while a JSON null or a non-Int value
                // becomes null and is rethrown as JSONException. Every failure therefore ends in
                // the catch and returns null, and a Long or Double id also fails the as? Int cast.
                val idValue = data.get("id").let { if (it == JSONObject.NULL) null else it } as? Int
                if (idValue == null) {
                    Log.d("AppLog", "No value for id")
                    throw JSONException("No value for id")
                }
                val nameValue = data.get("name").let { if (it == JSONObject.NULL) null else it } as? String
                if (nameValue == null) {
                    Log.d("AppLog", "No value for name")
                    throw JSONException("No value for name")
                }
                IdNamePair(
                    id = idValue,
                    label = nameValue
                )
            } catch (e: JSONException) {
                return null
            }
        }

    }
}
