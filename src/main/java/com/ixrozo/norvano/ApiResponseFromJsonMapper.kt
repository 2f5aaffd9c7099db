/*
 * Builds an ApiResponse by handing the whole JSON object to its constructor.
 */
package com.ixrozo.norvano

import app.model2.ApiResponse
import org.json.JSONObject

private object ApiResponseFromJsonMapper {
    fun parse(json: JSONObject): ApiResponse = ApiResponse(json)
}
