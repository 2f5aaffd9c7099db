package com.ixrozo.norvano

import app.model2.ApiResponse
import org.json.JSONObject

/**
 * Wraps the app.model2.ApiResponse constructor as a (JSONObject) -> ApiResponse function.
 */
internal object JsonMapperE1 : (JSONObject) -> ApiResponse {
    override fun invoke(it: JSONObject): ApiResponse = ApiResponse(it)
}
