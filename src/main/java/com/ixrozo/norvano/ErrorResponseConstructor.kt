package com.ixrozo.norvano

import app.model2.ErrorResponse
import org.json.JSONObject

/**
 * @see [app.model2.ErrorResponse]
 */
private class ErrorResponseConstructor : (JSONObject)-> ErrorResponse { override fun invoke(obj: JSONObject): ErrorResponse = ErrorResponse(obj) }
