package stock.history

import app.model2.Listing
import org.json.JSONArray
import org.json.JSONObject

/**
 * A page of a stock item's history ("historyItems" with the paging fields beside it). Entries
 * that StockHistoryItem.fromJson rejects are dropped.
 */
class HistoryItems(data: JSONObject) : Listing<StockHistoryItem>(data, historyFrom(data)) {

    fun parse(): List<StockHistoryItem> = items

    companion object {
        private fun historyFrom(data: JSONObject): List<StockHistoryItem> {
            val raw = data.opt("historyItems") as? JSONArray ?: return emptyList()
            return (0 until raw.length()).mapNotNull { StockHistoryItem.fromJson(raw.optJSONObject(it)) }
        }
    }
}
