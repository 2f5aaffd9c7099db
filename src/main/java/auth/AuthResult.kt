package auth

import android.net.Uri

/** The outcome of the sign-in page, read from the norvano://auth callback's query. */
sealed class AuthResult {
    data class Success(val credentials: Credentials) : AuthResult()

    /** The page knows the customer but leaves the sign-in to the user name and password form. */
    data class CustomerCode(val code: String) : AuthResult()

    object Failed : AuthResult()

    companion object {
        fun parse(uri: Uri): AuthResult {
            val token = uri.getQueryParameter("authToken")
            val apiUrl = uri.getQueryParameter("apiUrl")
            val customerCode = uri.getQueryParameter("customerCode").orEmpty()
            return when {
                !token.isNullOrEmpty() && !apiUrl.isNullOrEmpty() -> Success(Credentials(token, apiUrl, customerCode))
                customerCode.isNotEmpty() -> CustomerCode(customerCode)
                else -> Failed
            }
        }
    }
}
