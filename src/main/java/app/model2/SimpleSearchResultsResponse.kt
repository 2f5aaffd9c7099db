/*
 * Parses the simpleSearchResults array into a Listing of SimpleSearchResult. It returns null if
 * the array is absent or if any entry fails fromJson.
 */
package app.model2

import org.json.JSONArray
import org.json.JSONObject

class SimpleSearchResultsResponse:Listing<SimpleSearchResult> {
    private constructor(data:JSONObject, list: List<SimpleSearchResult>):super(data,list)

    companion object SimpleSearchResultsResponseParser:JsonParser<SimpleSearchResultsResponse>{
        override fun parse(data:JSONObject):SimpleSearchResultsResponse?{
            val array = data.opt("simpleSearchResults") as? JSONArray ?: return null
            // getJSONObject throws JSONException for an element that is not an object, and nothing
            // here catches it.
            val objects = (0 until array.length()).map { array.getJSONObject(it) }
            val entries = objects.mapNotNull { SimpleSearchResult.fromJson(it) }

            // A single invalid entry invalidates the whole response
            return if (entries.size != objects.size) null
            else SimpleSearchResultsResponse(data,entries)
        }
    }
}
