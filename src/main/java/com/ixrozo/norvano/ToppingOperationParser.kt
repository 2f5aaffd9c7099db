/*
 * Gets a ToppingOperation from JSON through ToppingOperation.parse and returns a null from it as
 * is.
 */
package com.ixrozo.norvano

import app.dipping.ToppingOperation
import org.json.JSONObject

private object ToppingOperationParser {
    fun parse(json: JSONObject): ToppingOperation? = ToppingOperation.parse(json)
}
