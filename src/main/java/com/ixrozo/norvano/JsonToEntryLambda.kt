/*
 * Function object that parses a JSONObject into an Extraction via fromJson.
 */
package com.ixrozo.norvano

import app.model2.Extraction
import org.json.JSONObject

internal object JsonToEntryLambda : (JSONObject) -> Extraction? {
    override fun invoke(json: JSONObject): Extraction? = Extraction.fromJson(json)
}
