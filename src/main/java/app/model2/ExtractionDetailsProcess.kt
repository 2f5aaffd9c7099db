/*
 * Reads an optional processId from the "data" object of an API response, and leaves it null when
 * data is missing, JSON null or not an object.
 */
package app.model2

import org.json.JSONObject

class ExtractionDetailsProcess(dict: JSONObject): ApiResponse(dict) {

    val processId: Int?

    init {
        val data = dict.opt("data").let {
            if (it == null || it == JSONObject.NULL) null else it as? JSONObject
        }
        processId = data?.getInt("processId")
    }

}
