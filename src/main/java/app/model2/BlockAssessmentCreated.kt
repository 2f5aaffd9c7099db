package app.model2

import org.json.JSONObject

/** The answer to a new block assessment: the envelope and the id the server gave it. */
class BlockAssessmentCreated(json: JSONObject) : ApiResponse(json) {
    val assessmentId: Int? = (json.opt("assessmentId") as? Number)?.toInt()

    companion object {
        /** Null when the envelope is unreadable, as ApiResponse.parse. */
        fun parse(json: JSONObject): BlockAssessmentCreated? =
            if (ApiResponse.parse(json) == null) null else BlockAssessmentCreated(json)
    }
}
