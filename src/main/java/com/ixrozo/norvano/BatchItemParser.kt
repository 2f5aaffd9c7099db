package com.ixrozo.norvano

import app.model2.BatchItem
import org.json.JSONObject

/**
 * @see [app.model2.BatchItem.Companion.parse]
 */
private class BatchItemParser : (JSONObject)-> BatchItem? { override fun invoke(obj: JSONObject): BatchItem? = BatchItem.parse(obj) }
