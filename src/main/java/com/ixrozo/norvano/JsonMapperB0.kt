/*
 * Wraps SessionResponse.fromJson as a (JSONObject) -> SessionResponse? function for use as a
 * mapper.
 */
package com.ixrozo.norvano

import app.features.SessionResponse
import org.json.JSONObject

internal object JsonMapperB0 : (JSONObject) -> SessionResponse? {
    override fun invoke(it: JSONObject): SessionResponse? = SessionResponse.fromJson(it)
}
