/*
 * Reads a WineLoadupOperation from JSON using WineLoadupOperation.fromJson and returns null
 * whenever that call does.
 */
package com.ixrozo.norvano

import app.loadup.WineLoadupOperation
import org.json.JSONObject

private object WineLoadupOperationParser {
    fun parse(json: JSONObject): WineLoadupOperation? = WineLoadupOperation.fromJson(json)
}
