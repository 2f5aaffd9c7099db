/*
 * Wraps Stock.fromJson as a (JSONObject) -> Stock? function for use as a JSON mapper.
 */
package com.ixrozo.norvano

import app.stock.Stock
import org.json.JSONObject

internal object JsonMapperD0 : (JSONObject) -> Stock? {
    override fun invoke(it: JSONObject): Stock? = Stock.fromJson(it)
}
