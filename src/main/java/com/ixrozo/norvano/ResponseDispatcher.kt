package com.ixrozo.norvano

import app.model2.TaggedWine

/**
 * @see [ApiClient.dispatchResultStatic]
 */
private class ResponseDispatcher(val trackable: com.ixrozo.norvano.ApiClient.TrackableUrlPath, val callback: (Any?, AppError?)-> Unit) : (TaggedWine?, AppError?)-> Unit { override fun invoke(result: TaggedWine?, error: AppError?) { ApiClient.dispatchResultStatic(ApiClient.instance, result, error, trackable, callback) } }
