/*
 * Passes a finished request's error, but not its result, to an optional callback, then clears the
 * ApiClient cookies.
 */
package com.ixrozo.norvano

import org.json.JSONObject

private class CompletionCallback(
    private val callback: ((AppError?) -> Unit)?
) {
    fun onComplete(@Suppress("UNUSED_PARAMETER") result: JSONObject?, error: AppError?) {
        callback?.invoke(error)
        ApiClient.getInstance().clearCookies()
    }
}
