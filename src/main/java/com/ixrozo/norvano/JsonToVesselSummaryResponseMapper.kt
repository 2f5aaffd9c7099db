/*
 * Maps a JSON object to a VesselSummaryResponse via VesselSummaryResponse.parse, which may yield
 * null.
 */
package com.ixrozo.norvano

import app.loadup.VesselSummaryResponse
import org.json.JSONObject

private object JsonToVesselSummaryResponseMapper {
    fun parse(json: JSONObject): VesselSummaryResponse? = VesselSummaryResponse.parse(json)
}
