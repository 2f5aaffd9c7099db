/*
 * Wraps the ApiResponse2 constructor as a (JSONObject) -> ApiResponse2 function, never returning
 * null.
 */
package com.ixrozo.norvano

import app.model2.ApiResponse2
import org.json.JSONObject

internal object JsonMapperF1 : (JSONObject) -> ApiResponse2 {
    override fun invoke(it: JSONObject): ApiResponse2 = ApiResponse2(it)
}
