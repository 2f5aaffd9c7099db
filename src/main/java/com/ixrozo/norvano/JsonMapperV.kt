/*
 * Wraps Extraction.fromJson as a (JSONObject) -> Extraction? function for use as a mapper.
 */
package com.ixrozo.norvano

import app.model2.Extraction
import org.json.JSONObject

internal object JsonMapperV : (JSONObject) -> Extraction? {
    override fun invoke(it: JSONObject): Extraction? = Extraction.fromJson(it)
}
