package com.ixrozo.norvano

import app.model2.ProductBatch2
import org.json.JSONObject

/**
 * @see [app.model2.ProductBatch2.Companion.parse]
 */
private class ProductBatchParser : (JSONObject)-> ProductBatch2? { override fun invoke(obj: JSONObject): ProductBatch2? = ProductBatch2.parse(obj) }
