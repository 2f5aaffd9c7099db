/*
 * Wraps the JobModel constructor as a (JSONObject) -> JobModel function with a non-null result.
 */
package com.ixrozo.norvano

import app.model2.JobModel
import org.json.JSONObject

internal object JsonMapperW : (JSONObject) -> JobModel {
    override fun invoke(it: JSONObject): JobModel = JobModel(it)
}
