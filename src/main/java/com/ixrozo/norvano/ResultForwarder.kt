package com.ixrozo.norvano

/**
 * @see [ApiClient.handleResponseStatic]
 */
private class ResultForwarder(val response: A4.A_2, val body: A4.o_2?, val flag: Boolean, val trackable: com.ixrozo.norvano.ApiClient.TrackableUrlPath, val callback: (Any?, AppError?)-> Unit) : (E4.a_2?)-> Unit { override fun invoke(raw: E4.a_2?) { ApiClient.handleResponseStatic(ApiClient.instance, response, raw, body, flag, trackable, callback) } }
