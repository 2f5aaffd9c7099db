/*
 * Delegates parsing to Extraction.fromJson and returns its nullable result unchanged.
 */
package com.ixrozo.norvano

import app.model2.Extraction
import org.json.JSONObject

private object ExtractionParser {
    fun parse(json: JSONObject): Extraction? = Extraction.fromJson(json)
}
