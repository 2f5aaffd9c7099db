/*
 * Returns the given JSON object itself, unchanged, as a pass-through parse step.
 */
package com.ixrozo.norvano

import org.json.JSONObject

private object IdentityJsonMapper {
    fun parse(json: JSONObject): JSONObject = json
}
