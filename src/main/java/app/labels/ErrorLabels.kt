/*
 * Maps each AppError subtype to a fixed label. Many labels share no wording with the subtype name,
 * such as TimeoutError to "invalid_data_model".
 */
package app.labels

import com.ixrozo.norvano.AppError

/**
 * Only HttpError builds its label from data: statusCode 404 gives "invalid_status_404".
 */
fun AppError.toLabel(): String = when (this) {
    is AppError.OfflineError -> "unknown"
    is AppError.HttpError -> "invalid_status_${this.statusCode}"
    is AppError.NoConnectionError -> "invalid_data"
    is AppError.RawParseError -> "invalid_json"
    is AppError.RawBodyError -> "invalid_json_model"
    is AppError.TimeoutError -> "invalid_data_model"
    is AppError.DetailError -> "unauthorised"
    is AppError.WrappedError -> "network_error"
    is AppError.NoDataError -> "empty"
    is AppError.ServerError -> "user_message"
    is AppError.RejectedError -> "invalid_request"
    is AppError.UnspecifiedError -> "cancel"
    is AppError.EmptyError -> "no_credentials"
    is AppError.MultiError -> "confirmation_warning"
    is AppError.ErrorWithMillis -> "date_warning"
}
