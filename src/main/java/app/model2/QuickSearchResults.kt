/*
 * Builds a listing of processes from the "quickSearchResults" array of a JSON response. The parse
 * is all-or-nothing: it returns null when the array is missing or when any element fails to parse.
 */
package app.model2

import org.json.JSONArray
import org.json.JSONObject

class QuickSearchResults private constructor(
    json: JSONObject,
    data: List<ExtractionDetailsProcess2>
): Listing<ExtractionDetailsProcess2>(json, data) {

    companion object {

        fun fromJson(json: JSONObject): QuickSearchResults? {
            val rawData = json.opt("quickSearchResults").let {
                if (it == null || it == JSONObject.NULL) null else it as? JSONArray
            } ?: return null

            val propList = mutableListOf<JSONObject>()
            for (i in 0 until rawData.length()) {
                val rawProps = rawData.getJSONObject(i)
                propList.add(rawProps)
            }

            val processesArray = mutableListOf<ExtractionDetailsProcess2>()
            for (prop in propList) {
                val processItem = ExtractionDetailsProcess2.fromJson(prop) ?: continue
                processesArray.add(processItem)
            }
            // Example: three elements with one parse failure leave two items, and since 2 is not 3
            // the whole result is null.
            if (processesArray.size != propList.size) return null

            return QuickSearchResults(json, processesArray)
        }

    }

}
