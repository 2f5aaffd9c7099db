/*
 * Wraps BlockHistoryDetails.fromJson as a (JSONObject) -> BlockHistoryDetails? function so it can
 * be handed over as a JSON mapper.
 */
package com.ixrozo.norvano

import app.history.model.BlockHistoryDetails
import org.json.JSONObject

internal object JsonMapperS : (JSONObject) -> BlockHistoryDetails? {
    override fun invoke(it: JSONObject): BlockHistoryDetails? = BlockHistoryDetails.fromJson(it)
}
