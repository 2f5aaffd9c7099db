package com.ixrozo.norvano

import model.ApiResponse
import org.json.JSONObject

/**
 * @see [model.ApiResponse]
 */
private class ApiResponseConstructor5 : (JSONObject)-> ApiResponse { override fun invoke(obj: JSONObject): ApiResponse = ApiResponse(obj) }
