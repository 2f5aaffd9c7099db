/*
 * Builds a search listing from a JSON object by turning each element of its simpleSearchResults
 * array into a ProductFieldValue and passing the raw object and that list to Listing.
 */
package app.model2

import org.json.JSONArray
import org.json.JSONObject

class SearchResults private constructor (
        data: JSONObject,
        results: List<ProductFieldValue>, // Product Fields
) : Listing<ProductFieldValue>(data, results) {

    companion object : JsonParser<SearchResults> {

        override fun parse(data: JSONObject): SearchResults? {
            // A missing key, a JSON null or a value that is not an array makes parse return null.
            val resultsArray = data.opt("simpleSearchResults")?.takeUnless { it == JSONObject.NULL } as? JSONArray
            resultsArray?.let {
                // getJSONObject throws JSONException for an element that is not an object, and
                // parse lets that exception propagate.
                val productFieldObjects: List<JSONObject> = (0 until it.length()).map { index -> it.getJSONObject(index) }
                val productFields: List<ProductFieldValue> = productFieldObjects.map(ProductFieldValue::fromJson)
                // every entry must parse, otherwise the whole result is rejected
                return if (productFields.size == productFieldObjects.size) {
                    SearchResults(data, productFields)
                } else null
            }
            return null
        }
    }
}
