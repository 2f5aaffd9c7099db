/*
 * Wraps StatusResponse.parse as a (JSONObject) -> StatusResponse? function so it can be passed as
 * a mapper.
 */
package com.ixrozo.norvano

import app.model2.StatusResponse
import org.json.JSONObject

internal object JsonMapperF : (JSONObject) -> StatusResponse? {
    override fun invoke(it: JSONObject): StatusResponse? = StatusResponse.parse(it)
}
