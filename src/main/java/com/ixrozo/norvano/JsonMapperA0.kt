/*
 * Wraps Operation2.fromJson as a (JSONObject) -> Operation2? function for use as a mapper.
 */
package com.ixrozo.norvano

import app.model2.Operation2
import org.json.JSONObject

internal object JsonMapperA0 : (JSONObject) -> Operation2? {
    override fun invoke(it: JSONObject): Operation2? = Operation2.fromJson(it)
}
