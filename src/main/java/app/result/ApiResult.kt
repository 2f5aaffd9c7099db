package app.result

/**
 * Why a call of the Retrofit stack (vessels, barrel moves) failed, in the terms the submit screen
 * shows: a message, the confirmations the server asks for, no network, or an unexpected answer.
 */
sealed class ApiResult {
    class Message(val text: String) : ApiResult()
    class ConfirmationRequired(val items: List<ConfirmationItem>) : ApiResult()
    object Network : ApiResult()
    object NotFound : ApiResult()
    object Unexpected : ApiResult()
}
