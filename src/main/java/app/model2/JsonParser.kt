package app.model2

import org.json.JSONObject

/**
 * Reads one response type from a JSON object; the companions of the search response models
 * implement it, and ApiClient.searchList takes one to parse its response.
 */
interface JsonParser<T> {
    fun parse(data: JSONObject): T?
}
