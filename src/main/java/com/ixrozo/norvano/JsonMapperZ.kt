/*
 * Wraps JobResponse.parse as a (JSONObject) -> JobResponse? function for use as a mapper.
 */
package com.ixrozo.norvano

import app.job.JobResponse
import org.json.JSONObject

internal object JsonMapperZ : (JSONObject) -> JobResponse? {
    override fun invoke(it: JSONObject): JobResponse? = JobResponse.parse(it)
}
