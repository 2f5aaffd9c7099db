package com.ixrozo.norvano

import app.model2.ErrorResponse
import org.json.JSONObject

/**
 * @see [app.model2.ErrorResponse]
 */
private class ErrorResponseConstructor3 : (JSONObject)-> ErrorResponse { override fun invoke(obj: JSONObject): ErrorResponse = ErrorResponse(obj) }
