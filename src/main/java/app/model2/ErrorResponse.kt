/*
 * Reads an API error reply, collecting an optional errorList of strings and an optional integer
 * processId from the JSON.
 */
package app.model2

import org.json.JSONArray
import org.json.JSONObject

class ErrorResponse(dict:JSONObject) : ApiResponse(dict) {
    private var errors:List<String>? = null

    /**
     * An explicit message wins; without one, the collected errors are joined one per line, and the
     * result is null when neither exists.
     */
    override var message:String?
        get() = super.message ?: errors?.joinToString("\n")
        set(value) {
            super.message = value
        }

    init {
        // A missing or non-array errorList leaves errors null; non-string entries inside the array
        // are skipped.
        dict.opt("errorList").run {
            this?.let {
                this as? JSONArray }
            ?.let { jsonArray ->
                val list = mutableListOf<String>()
                for(i in 0 until jsonArray.length()) {
                    jsonArray.opt(i).run {
                        this as? String
                    }?.let {
                        e ->
                        list.add(e)
                    }
                }
                errors = list
            }
                ?:run {
                    errors = null
                }

            }


    }

    /**
     * JSON null, a missing key or a number that org.json did not parse as an Int gives null.
     */
    val processId = dict.opt("processId").run { if (this == null || this == JSONObject.NULL) null else this as? Int }
}
