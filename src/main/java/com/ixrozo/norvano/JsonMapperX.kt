/*
 * Wraps the toLabAnalysisTicket extension from LabAnalysisTicket's companion as a (JSONObject) ->
 * LabAnalysisTicket? function, calling it on the given JSON object.
 */
package com.ixrozo.norvano

import bridenia.LabAnalysisTicket
import bridenia.LabAnalysisTicket.Companion.toLabAnalysisTicket
import org.json.JSONObject

internal object JsonMapperX : (JSONObject) -> LabAnalysisTicket? {
    override fun invoke(it: JSONObject): LabAnalysisTicket? = it.toLabAnalysisTicket()
}
