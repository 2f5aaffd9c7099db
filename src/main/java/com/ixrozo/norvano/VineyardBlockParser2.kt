package com.ixrozo.norvano

import app.model2.VineyardBlock
import org.json.JSONObject

/**
 * @see [app.model2.VineyardBlock.parser]
 */
private class VineyardBlockParser2 : (JSONObject)-> VineyardBlock { override fun invoke(obj: JSONObject): VineyardBlock = VineyardBlock.parse(obj)!! }
