/*
 * Wraps an API response and parses its items through HistoryItems when constructed.
 */
package app.stock

import app.model2.ApiResponse
import org.json.JSONObject
import stock.history.HistoryItems

class StockListResponse(dict: JSONObject) : ApiResponse(dict) {

    val items = HistoryItems(dict).parse()
}
