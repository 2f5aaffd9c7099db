/*
 * Wraps the ExtractionDetailsProcess constructor as a (JSONObject) -> ExtractionDetailsProcess
 * function; unlike the fromJson mappers, its result is non-null.
 */
package com.ixrozo.norvano

import app.model2.ExtractionDetailsProcess
import org.json.JSONObject

internal object JsonMapperS0 : (JSONObject) -> ExtractionDetailsProcess {
    override fun invoke(it: JSONObject): ExtractionDetailsProcess = ExtractionDetailsProcess(it)
}
