/*
 * Parses a JSON response object into a message and a status. Both keys are read only as strings,
 * and the status text is matched against the enum labels ignoring case.
 */
package app.model2

import org.json.JSONObject

class ApiResponse2(dict: JSONObject) {
    val message: String
    val status: Status2


    enum class Status2(val label: String) {
        Success("SUCCESS"),
        Error("ERROR"),
        Other("");

        companion object {
            fun fromText(text: String): Status2 {
                return Status2.values().firstOrNull { entry ->
                    entry.label.equals(text, ignoreCase = true)
                } ?: Status2.Other
            }
        }
    }

    init {
        fun JSONObject.optStringOrNull(key: String): String? {
            val value = opt(key)
            return when (value) {
                // Missing keys, JSON null and non-string values such as numbers all give null, so
                // a numeric status falls back the same way an absent one does.
                null, JSONObject.NULL -> null
                is String -> value
                else -> null
            }
        }

        // An absent status becomes "FAIL", which matches no label and so maps to Other.
        val rawStatus = dict.optStringOrNull("status") ?: "FAIL"

        message = dict.optStringOrNull("message") ?: ""
        status = Status2.fromText(rawStatus)
    }
}
