/*
 * Wraps the app.model2 ApiResponse constructor as a (JSONObject) -> ApiResponse function, never
 * returning null.
 */
package com.ixrozo.norvano

import app.model2.ApiResponse
import org.json.JSONObject

internal object JsonMapperZ0 : (JSONObject) -> ApiResponse {
    override fun invoke(it: JSONObject): ApiResponse = ApiResponse(it)
}
