/*
 * Sends a password-reset request once a host URL has been resolved and settles a DeferredResult
 * with the outcome. A missing host or an error completes it straight away; otherwise the client is
 * pointed at the host and the status reply is handed to TripleResultCallback.
 */
package com.ixrozo.norvano

import app.model2.DeferredResult
import app.model2.StatusResponse

internal class PasswordResetRequester(
    private val deferred: DeferredResult,
    private val client: ApiClient,
    private val userIdentifier: String
) {
    fun onResult(hostUrl: String?, error: AppError?) {
        // Failures here fill the second Triple slot, while TripleResultCallback puts its errors in
        // the third; a null host with no error becomes OfflineError.
        if (error != null || hostUrl == null) {
            deferred.complete(Triple(null, error ?: AppError.OfflineError(), null))
        } else {
            client.setBaseUrl(hostUrl)
            client.postJson(
                ApiClient.RequestPath.AbsoluteUrlPath(hostUrl + client.apiVersionPath + "login/reset-password"),
                mapOf("userIdentifier" to userIdentifier),
                client.apiVersionPath + "login/reset-password",
                StatusResponseParser::parse,
                false,
                { status, requestError -> TripleResultCallback(deferred).onResult(status as? StatusResponse, requestError) }
            )
        }
    }
}
