/*
 * Builds a FileUploadResult from a JSON reply, requiring an integer fileId and reading status and
 * message as optional.
 */
package app.model2

import android.util.Log
import com.ixrozo.norvano.ResultStatus
import org.json.JSONException
import org.json.JSONObject

class FileUploadResult private constructor(val fileGuid: Int, status: ResultStatus, message: String?) : StatusResponse(status, message) {

    companion object PARSER {
        fun parse(dict: JSONObject): FileUploadResult? {

            try {
                // get throws if fileId is missing, and as? Int turns JSON null or a non-Int value
                // such as a string into null, which is rethrown below.
                val fileGuid = dict.get("fileId").takeIf { it != JSONObject.NULL } as? Int
                if (fileGuid == null) {
                    Log.d("norvanoLog", "No value for ${"fileId"}")
                    throw JSONException("No value for ${"fileId"}")
                }
                val status = ResultStatus.parse(dict.opt("status")?.takeIf { it != JSONObject.NULL } as? String ?: "")
                val message = dict.opt("message")?.takeIf { it != JSONObject.NULL } as? String

                return FileUploadResult(fileGuid, status, message)

            } catch (e: JSONException) {
                // Every JSONException, including the one thrown above, yields null rather than
                // propagating.
                return null
            }
        }
    }
}
