/*
 * Defines a sealed family of application errors, each an Exception, some carrying a message,
 * status code, detail or original cause. The companion turns any Exception into an AppError: an
 * existing AppError passes through unchanged, a FuelError becomes UnspecifiedError or WrappedError
 * depending on the flag, and anything else is wrapped.
 */
package com.ixrozo.norvano

import com.github.kittinunf.fuel.core.FuelError

sealed class AppError : Exception() {

    class UnspecifiedError : AppError()

    class ErrorWithMillis(
        val errorMessage: String,
        val timestampMillis: Long
    ) : AppError()

    class HttpError(
        val statusCode: Int,
        val response: ValidationResult
    ) : AppError()

    class DetailError(
        val detail: String?
    ) : AppError()

    class MultiError(
        val errorMessage: String,
        val exceptions: List<String>
    ) : AppError()

    class NoDataError : AppError()

    class NoConnectionError : AppError()

    class TimeoutError : AppError()

    class RawParseError(
        private val raw: String
    ) : AppError()

    class RawBodyError(
        private val raw: String
    ) : AppError()

    class RejectedError(
        private val reason: String
    ) : AppError()

    /**
     * Overrides Throwable.cause, so the wrapped exception shows up as the cause in standard
     * exception handling.
     */
    class WrappedError(
        override val cause: Exception
    ) : AppError()

    class EmptyError : AppError()

    class OfflineError : AppError()

    class ServerError(
        val errorMessage: String
    ) : AppError()

    companion object Companion {

        fun fromApiError(error: FuelError, unspecified: Boolean): AppError =
            if (unspecified) {
                UnspecifiedError()
            } else {
                WrappedError(
                    cause = error
                )
            }

        /**
         * The unspecified flag only affects FuelError; fromException(IOException(), true) still
         * returns a WrappedError.
         */
        fun fromException(error: Exception, unspecified: Boolean = false): AppError =
            when (error) {
                is FuelError -> fromApiError(error = error, unspecified)
                is AppError -> error
                else -> WrappedError(
                    cause = error
                )
            }
    }
}
