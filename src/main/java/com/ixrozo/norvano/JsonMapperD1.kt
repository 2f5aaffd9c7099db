/*
 * Wraps the ErrorResponse constructor as a (JSONObject) -> ErrorResponse function, never returning
 * null.
 */
package com.ixrozo.norvano

import app.model2.ErrorResponse
import org.json.JSONObject

internal object JsonMapperD1 : (JSONObject) -> ErrorResponse {
    override fun invoke(it: JSONObject): ErrorResponse = ErrorResponse(it)
}
