/*
 * Completes a DeferredResult with a Triple that holds the status first on success, or an error
 * third on failure, using OfflineError when the status is null and no error came.
 */
package com.ixrozo.norvano

import app.model2.DeferredResult
import app.model2.StatusResponse

internal class TripleResultCallback(
    private val deferred: DeferredResult
) {
    fun onResult(status: StatusResponse?, error: AppError?) {
        if (error != null || status == null) {
            deferred.complete(Triple(null, null, error ?: AppError.OfflineError()))
        } else {
            deferred.complete(Triple(status, null, null))
        }
    }
}
