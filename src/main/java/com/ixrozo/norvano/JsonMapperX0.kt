package com.ixrozo.norvano

import app.mirevel.model.MireVelOperation
import org.json.JSONObject

/**
 * Function object so MireVelOperation.parse can be handed over as a JSON mapper.
 */
internal object JsonMapperX0 : (JSONObject) -> MireVelOperation? {
    override fun invoke(it: JSONObject): MireVelOperation? = MireVelOperation.fromJson(it)
}
