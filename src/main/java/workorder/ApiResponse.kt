package workorder

import org.json.JSONObject

/**
 * Represents a general API response with status, message and endpoint URL fields
 * from the server response.
 */
class ApiResponse(dict: JSONObject) {
    /**
     * A missing or non-string value becomes "".
     */
    val status: String = dict.opt("status") as? String ?: ""
    val message: String = dict.opt("message") as? String ?: ""
    private val jobEndpointUrl: String = dict.opt("jobendpointURL") as? String ?: ""
    private val workOrderEndpointUrl: String = dict.opt("workOrderEndPointURL") as? String ?: ""

    /**
     * The endpoint URLs are private and appear only here.
     */
    override fun toString(): String {
        return "status: $status, message: $message, jobEndPointURL: $jobEndpointUrl, workOrderEndPointURL: $workOrderEndpointUrl"
    }
}
