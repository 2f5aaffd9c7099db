/*
 * Reads a PressOperation from JSON via PressOperation.fromJson and passes a null result through.
 */
package com.ixrozo.norvano

import operation.press.PressOperation
import org.json.JSONObject

private object PressOperationParser {
    fun parse(json: JSONObject): PressOperation? = PressOperation.fromJson(json)
}
