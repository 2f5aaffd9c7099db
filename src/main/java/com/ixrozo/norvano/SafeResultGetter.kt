package com.ixrozo.norvano

/**
 * Deserializes the response, yielding null when that fails.
 */
private class SafeResultGetter(val response: com.github.kittinunf.fuel.core.Response) : ()-> com.github.kittinunf.fuel.json.FuelJson? { override fun invoke(): com.github.kittinunf.fuel.json.FuelJson? { return try { com.github.kittinunf.fuel.json.jsonDeserializer().deserialize(response) } catch (e: Exception) { null } } }
