package app.model2

/**
 * What the sign-in server field holds: an http(s) API URL, used as is, or a customer code that is
 * looked up first.
 */
enum class CustomerInputType {
    ApiURL,
    CustomerCode
}
