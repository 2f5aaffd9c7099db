/*
 * Parses an Operation2 from JSON through Operation2.fromJson and returns null whenever that call
 * does.
 */
package com.ixrozo.norvano

import app.model2.Operation2
import org.json.JSONObject

private object Operation2Parser {
    fun parse(json: JSONObject): Operation2? = Operation2.fromJson(json)
}
