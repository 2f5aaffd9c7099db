/*
 * Wraps Distributions.parse as a (JSONObject) -> Distributions? function so it can be passed as a
 * mapper.
 */
package com.ixrozo.norvano

import app.distribution.Distributions
import org.json.JSONObject

internal object JsonMapperU : (JSONObject) -> Distributions? {
    override fun invoke(it: JSONObject): Distributions? = Distributions.parse(it)
}
