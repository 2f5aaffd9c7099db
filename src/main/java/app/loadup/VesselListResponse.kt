/*
 * Parses a JSON object into a StatusResponse that carries a list of IdNamePair vessels. parse
 * reads status, message and vesselDetails, treating JSON null the same as an absent key. It builds
 * the list only from the entries that IdNamePair.fromJson accepts, and a missing or non-array
 * vesselDetails gives an empty list.
 */
package app.loadup

import app.model2.StatusResponse
import com.ixrozo.norvano.ResultStatus
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class VesselListResponse private constructor(
    status: ResultStatus,
    message: String?,
    val vessels: List<IdNamePair>
) : StatusResponse(status, message) {

    companion object {
        fun parse(data: JSONObject): VesselListResponse? {
            return try {
                // An absent, null or non-string status becomes "" before ResultStatus.parse sees
                // it.
                val statusRaw = data.opt("status")?.takeIf { it != JSONObject.NULL } as? String ?: ""
                val status = ResultStatus.parse(statusRaw)
                val message = data.opt("message")?.takeIf { it != JSONObject.NULL } as? String
                val vesselsJson = data.opt("vesselDetails")?.takeIf { it != JSONObject.NULL } as? JSONArray

                val vessels: List<IdNamePair> = vesselsJson
                    ?.let { array: JSONArray ->
                        buildList {
                            for (i in 0 until array.length()) {
                                // Entries that are not objects, or that IdNamePair rejects, are
                                // skipped.
                                val obj: JSONObject? = array.optJSONObject(i)
                                val parsed: IdNamePair? = obj?.let { IdNamePair.fromJson(it) }
                                parsed?.let { add(it) }
                            }
                        }
                    }
                    ?: emptyList()

                VesselListResponse(
                    status = status,
                    message = message,
                    vessels = vessels
                )
            } catch (_: JSONException) {
                // A JSONException from any step makes parse return null instead of throwing.
                null
            }
        }
    }
}
