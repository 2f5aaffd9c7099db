package app.model2

import android.util.Log
import com.ixrozo.norvano.ResultStatus
import org.json.JSONException
import org.json.JSONObject

/**
 * Protected constructor so subclasses can extend it; parse is the only way to build a plain
 * instance here.
 */
open class StatusResponse protected constructor(
    private val status: ResultStatus,
    private val message: String?
) {

    companion object {
        /**
         * Null when status is absent, JSON null or not a string. A message that is not a string is
         * dropped rather than failing the parse.
         */
        fun parse(dict: JSONObject): StatusResponse? = try {
            StatusResponse(
                status = ResultStatus.parse(dict.requireJsonValue<String>("status")),
                message = dict.optJsonValue("message")
            )
        } catch (exception: JSONException) {
            null
        }

        // Reads a mandatory value of the exact type T; JSON null or another type counts as missing.
        private inline fun <reified T> JSONObject.requireJsonValue(key: String): T {
            val value = get(key).takeUnless { it == JSONObject.NULL } as? T
            if (value == null) {
                Log.d("norvanoLog", "No value for $key")
                throw JSONException("No value for $key")
            }
            return value
        }

        // Reads an optional value of the exact type T, or null when absent, JSON null or of another type.
        private inline fun <reified T> JSONObject.optJsonValue(key: String): T? {
            val value = opt(key) ?: return null
            return if (value != JSONObject.NULL) value as? T else null
        }
    }

    fun getStatus(): ResultStatus {
        return status
    }

    fun getMessage(): String? {
        return message
    }
}
