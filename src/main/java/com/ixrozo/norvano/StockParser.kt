package com.ixrozo.norvano

import org.json.JSONObject
import app.stock.Stock

/**
 * @see [app.stock.Stock.Companion.parse]
 */
private class StockParser : (JSONObject)-> Stock { override fun invoke(obj: JSONObject): Stock = Stock.fromJson(obj)!! }
