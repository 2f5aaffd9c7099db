/*
 * Wraps SimpleSearchResultsResponse.parse as a (JSONObject) -> SimpleSearchResultsResponse?
 * function so the parser can be passed wherever a JSON mapper is expected.
 */
package com.ixrozo.norvano

import app.model2.SimpleSearchResultsResponse
import org.json.JSONObject

internal object JsonMapperW0 : (JSONObject) -> SimpleSearchResultsResponse? {
    override fun invoke(it: JSONObject): SimpleSearchResultsResponse? = SimpleSearchResultsResponse.parse(it)
}
