package com.ixrozo.norvano

import model.ApiResponse
import org.json.JSONObject

/**
 * Wraps the model.ApiResponse constructor as a (JSONObject) -> ApiResponse function.
 */
internal object JsonMapperA1 : (JSONObject) -> ApiResponse {
    override fun invoke(it: JSONObject): ApiResponse = ApiResponse(it)
}
