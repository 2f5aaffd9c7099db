package com.ixrozo.norvano

import app.model2.SearchResults2
import org.json.JSONObject

/**
 * @see [app.model2.SearchResults2.Companion.parse]
 */
private class SearchResultsParser : (JSONObject)-> SearchResults2? { override fun invoke(obj: JSONObject): SearchResults2? = SearchResults2.fromJson(obj) }
