package com.ixrozo.norvano

/**
 * @see [ApiClient.handleResponseStatic]
 */
private class NullResultForwarder(val response: com.github.kittinunf.fuel.core.Response, val body: com.github.kittinunf.fuel.core.FuelError?, val flag: Boolean, val trackable: com.ixrozo.norvano.ApiClient.TrackableUrlPath, val callback: (Any?, AppError?)-> Unit) : ()-> Unit { override fun invoke() { ApiClient.handleResponseStatic(ApiClient.instance, response, null, body, flag, trackable, callback) } }
