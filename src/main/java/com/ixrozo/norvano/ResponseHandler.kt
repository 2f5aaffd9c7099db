package com.ixrozo.norvano

/**
 * Runs the callbacks cached for the request and its features, then passes the parsed bytes or the error on.
 *
 * @see [ApiClient.instance.cache]
 * @see [ApiClient.handleJsonResponseStatic]
 */
private class ResponseHandler(val parse: (ByteArray)-> Any?, val callback: (Any?, AppError?)-> Unit, val trackable: com.ixrozo.norvano.ApiClient.TrackableUrlPath) : (A4.v_2, A4.A_2, I4.a_2<*, *>)-> Unit { override fun invoke(request: A4.v_2, response: A4.A_2, result: I4.a_2<*, *>) { val data = result.a() as ByteArray?; val body = result.b() as A4.o_2?; val keys = mutableSetOf(request); keys.addAll(request.x().values); for (k in keys) { val list = ApiClient.instance.cache[k]; list?.forEach { it.invoke() } }; if (body == null) { if (data == null) { val err = AppError.NoConnectionError(); callback(null, err); ApiClient.reportResultStatic(ApiClient.instance, err, trackable); }; if (data == null) return; val result2 = parse(data); if (result2 == null) { val err2 = AppError.TimeoutError(); callback(null, err2); ApiClient.reportResultStatic(ApiClient.instance, err2, trackable); }; if (result2 == null) return; callback(result2, null) } else { ApiClient.handleJsonResponseStatic(ApiClient.instance, response, body, D4.c_2.a(request), trackable, callback) } } }
