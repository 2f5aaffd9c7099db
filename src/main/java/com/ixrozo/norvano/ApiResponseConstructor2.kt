package com.ixrozo.norvano

import app.model2.ApiResponse
import org.json.JSONObject

/**
 * @see [app.model2.ApiResponse]
 */
private class ApiResponseConstructor2 : (JSONObject)-> ApiResponse { override fun invoke(obj: JSONObject): ApiResponse = ApiResponse(obj) }
