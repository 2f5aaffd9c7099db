package com.ixrozo.norvano

/**
 * The name ApiClient and its callers give the errors of a request. They are the AppError cases
 * the screens already tell apart: MultiError for a warning response (message and the exception
 * codes to confirm), ServerError for an error response, HttpError for an HTTP status of 400 or
 * more with the response status read from its body, NoConnectionError without a session or a
 * connection, and so on.
 */
typealias ApiError = AppError
