package com.ixrozo.norvano

import org.json.JSONException
import org.json.JSONObject

/**
 * Runs the callbacks cached for the request and its features, then passes the parsed JSON or the error on.
 *
 * @see [ApiClient.instance.cache]
 * @see [ApiClient.handleJsonResponseStatic]
 */
private class JsonResponseHandler(val parse: (JSONObject)-> Any?, val callback: (Any?, AppError?)-> Unit, val trackable: com.ixrozo.norvano.ApiClient.TrackableUrlPath) : (com.github.kittinunf.fuel.core.Request, com.github.kittinunf.fuel.core.Response, com.github.kittinunf.result.Result<*, *>)-> Unit { override fun invoke(request: com.github.kittinunf.fuel.core.Request, response: com.github.kittinunf.fuel.core.Response, result: com.github.kittinunf.result.Result<*, *>) { val rawValue = result.component1() as com.github.kittinunf.fuel.json.FuelJson?; val body = result.component2() as com.github.kittinunf.fuel.core.FuelError?; val keys = mutableSetOf(request); keys.addAll(request.enabledFeatures.values); for (k in keys) { val list = ApiClient.instance.cache[k]; list?.forEach { it.invoke() } }; if (body == null) { if (rawValue == null) { val err = AppError.RawParseError(rawValue?.content ?: ""); callback(null, err); ApiClient.reportResultStatic(ApiClient.instance, err, trackable); }; if (rawValue == null) return; var json: JSONObject? = null; try { json = rawValue.obj() } catch (ex: JSONException) { println("notJson"); json = null }; if (json == null) { val err2 = AppError.RawParseError(rawValue.content ?: ""); callback(null, err2); ApiClient.reportResultStatic(ApiClient.instance, err2, trackable); }; if (json == null) return; val result2 = parse(json); if (result2 == null) { val err3 = AppError.RawBodyError(rawValue.content); callback(null, err3); ApiClient.reportResultStatic(ApiClient.instance, err3, trackable); }; if (result2 == null) return; callback(result2, null) } else { ApiClient.handleJsonResponseStatic(ApiClient.instance, response, body, D4.c_2.a(request), trackable, callback) } } }
