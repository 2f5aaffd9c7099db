/*
 * Adapts any JsonParser instance to a (JSONObject) -> Any? function; the star projection drops the
 * parsed type, so callers must cast.
 */
package com.ixrozo.norvano

import app.model2.JsonParser
import org.json.JSONObject

internal class NullableJsonMapperV0(private val parser: JsonParser<*>) : (JSONObject) -> Any? {
    override fun invoke(it: JSONObject): Any? = parser.parse(it)
}
