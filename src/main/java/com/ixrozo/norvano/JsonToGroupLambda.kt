/*
 * Function object that parses a JSONObject into QuickSearchResults, or null when fromJson returns
 * null.
 */
package com.ixrozo.norvano

import app.model2.QuickSearchResults
import org.json.JSONObject

internal object JsonToGroupLambda : (JSONObject) -> QuickSearchResults? {
    override fun invoke(json: JSONObject): QuickSearchResults? = QuickSearchResults.fromJson(json)
}
