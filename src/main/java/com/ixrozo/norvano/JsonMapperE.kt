/*
 * Wraps the workorder package's ApiResponse constructor, not app.model2's, as a (JSONObject) ->
 * ApiResponse function.
 */
package com.ixrozo.norvano

import workorder.ApiResponse
import org.json.JSONObject

internal object JsonMapperE : (JSONObject) -> ApiResponse {
    override fun invoke(it: JSONObject): ApiResponse = ApiResponse(it)
}
