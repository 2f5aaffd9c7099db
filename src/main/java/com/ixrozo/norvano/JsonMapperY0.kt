/*
 * Wraps Receival.fromJson as a (JSONObject) -> Receival? function for use as a mapper.
 */
package com.ixrozo.norvano

import app.receival.Receival
import org.json.JSONObject

internal object JsonMapperY0 : (JSONObject) -> Receival? {
    override fun invoke(it: JSONObject): Receival? = Receival.fromJson(it)
}
