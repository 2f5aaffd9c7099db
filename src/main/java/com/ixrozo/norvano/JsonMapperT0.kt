/*
 * Wraps the StockListResponse constructor as a (JSONObject) -> StockListResponse function with a
 * non-null result.
 */
package com.ixrozo.norvano

import app.stock.StockListResponse
import org.json.JSONObject

internal object JsonMapperT0 : (JSONObject) -> StockListResponse {
    override fun invoke(it: JSONObject): StockListResponse = StockListResponse(it)
}
