package com.ixrozo.norvano

import app.model2.StatusResponse
import org.json.JSONObject

internal object StatusResponseParser {
    /**
     * All parsing is delegated to StatusResponse.parse; it is passed as a converter.
     */
    fun parse(json: JSONObject): StatusResponse? = StatusResponse.parse(json)
}
