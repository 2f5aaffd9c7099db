package com.ixrozo.norvano

/**
 * @see [ApiClient.handleResponseStatic]
 */
private class NullResultForwarder(val response: A4.A_2, val body: A4.o_2?, val flag: Boolean, val trackable: com.ixrozo.norvano.ApiClient.TrackableUrlPath, val callback: (Any?, AppError?)-> Unit) : ()-> Unit { override fun invoke() { ApiClient.handleResponseStatic(ApiClient.instance, response, null, body, flag, trackable, callback) } }
