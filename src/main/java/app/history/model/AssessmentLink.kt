/*
 * Extracts assessment.id from a JSON response, yielding null when either is missing, JSON null, or
 * of another type.
 */
package app.history.model

import app.model2.ApiResponse
import org.json.JSONObject

class AssessmentLink(dict: JSONObject) : ApiResponse(dict) {
    val assessmentId: Int? = dict.opt("assessment")?.takeIf { it != JSONObject.NULL }?.let { it as? JSONObject }?.let { assessment ->
        assessment.opt("id")?.takeIf { it != JSONObject.NULL }?.let { it as? Int }
    }
}
