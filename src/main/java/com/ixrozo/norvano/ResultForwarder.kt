package com.ixrozo.norvano

/**
 * @see [ApiClient.handleResponseStatic]
 */
private class ResultForwarder(val response: com.github.kittinunf.fuel.core.Response, val body: com.github.kittinunf.fuel.core.FuelError?, val flag: Boolean, val trackable: com.ixrozo.norvano.ApiClient.TrackableUrlPath, val callback: (Any?, AppError?)-> Unit) : (com.github.kittinunf.fuel.json.FuelJson?)-> Unit { override fun invoke(raw: com.github.kittinunf.fuel.json.FuelJson?) { ApiClient.handleResponseStatic(ApiClient.instance, response, raw, body, flag, trackable, callback) } }
