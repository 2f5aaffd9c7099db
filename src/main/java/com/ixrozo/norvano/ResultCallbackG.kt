/*
 * Collapses a StatusResponse and AppError pair into one optional AppError for the callback,
 * checking in order: passed error, missing response, non-success status.
 */
package com.ixrozo.norvano

import app.model2.StatusResponse

internal class ResultCallbackG(private val callback: (AppError?) -> Unit) : (StatusResponse?, AppError?) -> Unit {
    override fun invoke(response: StatusResponse?, error: AppError?) {
        if (error != null) {
            callback(error)
            return
        }
        // An absent response without an error becomes NoDataError.
        if (response == null) {
            callback(AppError.NoDataError())
            return
        }
        if (response.getStatus() != ResultStatus.Success) {
            // Falls back to a generic error text when the response carries no message.
            val message = response.getMessage() ?: getLocalizedString(2131951911)
            callback(AppError.ServerError(message))
            return
        }
        // Null signals success to the callback.
        callback(null)
    }
}
