package error

import app.network.ApiException
import app.result.ApiResult
import java.io.IOException

/**
 * Top-level extension to convert any [Exception] to an [ApiResult].
 */
fun Exception.toResult(): ApiResult = when (this) {
    is ApiException -> ApiResult.ServerError(code(), message())
    is IOException -> ApiResult.Network
    else -> ApiResult.Unknown
}
