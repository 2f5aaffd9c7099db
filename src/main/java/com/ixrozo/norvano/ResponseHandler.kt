package com.ixrozo.norvano

/**
 * Runs the callbacks cached for the request and its features, then passes the parsed bytes or the error on.
 *
 * @see [ApiClient.instance.cache]
 * @see [ApiClient.handleJsonResponseStatic]
 */
private class ResponseHandler(val parse: (ByteArray)-> Any?, val callback: (Any?, AppError?)-> Unit, val trackable: com.ixrozo.norvano.ApiClient.TrackableUrlPath) : (com.github.kittinunf.fuel.core.Request, com.github.kittinunf.fuel.core.Response, com.github.kittinunf.result.Result<*, *>)-> Unit { override fun invoke(request: com.github.kittinunf.fuel.core.Request, response: com.github.kittinunf.fuel.core.Response, result: com.github.kittinunf.result.Result<*, *>) { val data = result.component1() as ByteArray?; val body = result.component2() as com.github.kittinunf.fuel.core.FuelError?; val keys = mutableSetOf(request); keys.addAll(request.enabledFeatures.values); for (k in keys) { val list = ApiClient.instance.cache[k]; list?.forEach { it.invoke() } }; if (body == null) { if (data == null) { val err = AppError.NoConnectionError(); callback(null, err); ApiClient.reportResultStatic(ApiClient.instance, err, trackable); }; if (data == null) return; val result2 = parse(data); if (result2 == null) { val err2 = AppError.TimeoutError(); callback(null, err2); ApiClient.reportResultStatic(ApiClient.instance, err2, trackable); }; if (result2 == null) return; callback(result2, null) } else { ApiClient.handleJsonResponseStatic(ApiClient.instance, response, body, D4.c_2.a(request), trackable, callback) } } }
