/*
 * Wraps Areas.fromJson as a (JSONObject) -> Areas? function for use as a JSON mapper.
 */
package com.ixrozo.norvano

import app.stock2.Areas
import org.json.JSONObject

internal object JsonMapperU0 : (JSONObject) -> Areas? {
    override fun invoke(it: JSONObject): Areas? = Areas.fromJson(it)
}
