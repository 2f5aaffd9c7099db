package com.ixrozo.norvano

import stock.history.HistoryItems
import org.json.JSONObject

/**
 * @see [stock.history.HistoryItems]
 */
private class HistoryItemsConstructor : (JSONObject)-> HistoryItems { override fun invoke(obj: JSONObject): HistoryItems = HistoryItems(obj) }
