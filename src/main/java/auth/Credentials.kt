package auth

/** What a single sign-on hands back: the session token, the server's API URL and the customer code. */
data class Credentials(
    val authToken: String,
    val apiUrl: String,
    val customerCode: String
)
