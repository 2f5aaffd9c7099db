/*
 * Wraps BlockRecord.fromJson as a (JSONObject) -> BlockRecord? function so it can be passed as a
 * mapper.
 */
package com.ixrozo.norvano

import norvano.block.BlockRecord
import org.json.JSONObject

internal object JsonMapperH : (JSONObject) -> BlockRecord? {
    override fun invoke(it: JSONObject): BlockRecord? = BlockRecord.fromJson(it)
}
