/*
 * Builds ApiResponse values from JSON in two ways. The public constructor never fails, while parse
 * returns null when status is missing or not text. Both ways keep only the string entries of
 * exceptionList and leave message, date or list null when a key is absent or holds another type.
 */
package app.model2

import android.util.Log
import com.ixrozo.norvano.ResultStatus
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

open class ApiResponse private constructor(val status: ResultStatus, val suggestedOperationDate: Long?, open var message: String?, val exceptionList: List<String>?) {

    /**
     * Unlike parse, this constructor accepts a missing or non-text status and passes an empty
     * string on to ResultStatus.parse.
     */
    constructor(dict: JSONObject) : this(
        status = ResultStatus.parse(dict.opt("status") as? String ?: ""),
        message = dict.opt("message") as? String,
        suggestedOperationDate = dict.opt("suggestedOperationDate") as? Long
    , exceptionList = (dict.opt("exceptionList") as? JSONArray)?.let {
            jsonArray ->
                (0 until jsonArray.length()).mapNotNull { jsonArray.opt(it) as? String }
        }
        )

    companion object {

        fun parse(data: JSONObject): ApiResponse? {
            try {
                // A missing or non-text status makes the whole response unreadable
                val statusText = data.get("status") as? String
                // data.get already throws JSONException for an absent key, so this branch handles
                // a status that is present but not a String.
                if (statusText == null) {
                    Log.d("appLog", "No value for status")
                    throw JSONException("No value for status")
                }
                val status = ResultStatus.parse(statusText)
                val message = data.opt("message") as? String
                val suggestedOperationDate = data.opt("suggestedOperationDate") as? Long
                // Entries that are not strings are dropped, so ["a", 3, "b"] becomes ["a", "b"].
                val exceptionList = (data.opt("exceptionList") as? JSONArray)?.let { array ->
                    (0 until array.length()).mapNotNull { array.opt(it) as? String }
                }

                return ApiResponse(
                    status,
                    suggestedOperationDate,
                    message,
                    exceptionList
                )
            } catch (e: JSONException) {
                // Both the thrown status error and one from data.get end here, so callers see null
                // instead of an exception.
                return null
            }
        }
    }
}
