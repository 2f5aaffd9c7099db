/*
 * Creates a TransferOperation from JSON with TransferOperation.fromJson and keeps its nullable
 * result.
 */
package com.ixrozo.norvano

import app.barrel4.TransferOperation
import org.json.JSONObject

private object TransferOperationParser {
    fun parse(json: JSONObject): TransferOperation? = TransferOperation.fromJson(json)
}
