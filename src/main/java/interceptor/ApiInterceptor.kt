package interceptor

import app.auth.AuthTokenStore
import com.ixrozo.norvano.AppError
import com.ixrozo.norvano.ValidationResult
import errors.ErrorReporter
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Signs each Retrofit call with the stored session, in the same "Authorization: Token" header as
 * ApiClient's requests, and reports the calls that fail with an HTTP error.
 */
class ApiInterceptor(
    private val authTokenStore: AuthTokenStore,
    private val errorReporter: ErrorReporter
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val token = authTokenStore.getToken()
        val request = chain.request().newBuilder().apply {
            if (token.isNotEmpty()) header("Authorization", "Token $token")
        }.build()
        val response = chain.proceed(request)
        if (response.code >= 400) {
            errorReporter.report(AppError.HttpError(response.code, ValidationResult.NoWarning), request.url.encodedPath)
        }
        return response
    }
}
