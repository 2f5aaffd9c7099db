/*
 * Parses a search response into a Listing of ProductMetric values that also keeps the raw JSON;
 * fromJson is the way in, as the constructor is private.
 */
package app.model2

import org.json.JSONArray
import org.json.JSONObject

class SearchResults2 private constructor(data: JSONObject, metrics: List<ProductMetric>) :
    Listing<ProductMetric>(data, metrics) {

    companion object Factory {

        fun fromJson(data: JSONObject): SearchResults2? {
            // A missing key, a JSON null or a non-array value yields null, not an empty listing.
            val results = data.opt("metricSearchResults")
                .takeUnless { it == JSONObject.NULL }
                .let { it as? JSONArray }
                ?: return null

            val innerData: MutableList<JSONObject> = mutableListOf()
            for (i in 0..<results.length())
                innerData.add(results.getJSONObject(i))

            val metrics: MutableList<ProductMetric> = mutableListOf()
            for (d in innerData)
                ProductMetric.fromJson(d)?.also { metrics.add(it) }

            // One rejected entry voids everything: five entries with four parsed returns null.
            if (metrics.size != innerData.size)
                return null

            return SearchResults2(data, metrics)
        }
    }
}
