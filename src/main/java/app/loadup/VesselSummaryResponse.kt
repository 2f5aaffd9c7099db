/*
 * Parses a JSON object into a StatusResponse that also carries an optional vessel id and name; for
 * every field, JSON null or a value of the wrong type becomes null, and a missing status becomes
 * "" before ResultStatus.parse.
 */
package app.loadup

import app.model2.StatusResponse
import com.ixrozo.norvano.ResultStatus
import org.json.JSONException
import org.json.JSONObject

class VesselSummaryResponse private constructor(
    val id: Int?,
    private val name: String?,
    status: ResultStatus,
    message: String?
) : StatusResponse(status, message) {

    companion object {
        fun parse(data: JSONObject): VesselSummaryResponse? {
            return try {
                // as? Int accepts only values org.json holds as Integer, so an id such as 5.0, or
                // one too large for Integer, becomes null.
                val id: Int? = data.opt("id")?.takeIf { it != JSONObject.NULL } as? Int
                val name: String? = data.opt("name")?.takeIf { it != JSONObject.NULL } as? String
                val statusRaw = data.opt("status")?.takeIf { it != JSONObject.NULL } as? String ?: ""
                val status = ResultStatus.parse(statusRaw)
                val message = data.opt("message")?.takeIf { it != JSONObject.NULL } as? String

                VesselSummaryResponse(
                    id = id,
                    name = name,
                    status = status,
                    message = message
                )
            } catch (_: JSONException) {
                null
            }
        }
    }
}
