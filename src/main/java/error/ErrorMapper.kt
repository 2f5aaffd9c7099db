package error

import retrofit2.HttpException
import app.result.ApiResult
import java.io.IOException

/**
 * Top-level extension to convert any [Exception] to an [ApiResult].
 */
fun Exception.toResult(): ApiResult = when (this) {
    is HttpException -> ApiResult.Message(message())
    is IOException -> ApiResult.Network
    else -> ApiResult.Unexpected
}
