package images

/**
 * Holds the origin that image paths (viewEndpoint, thumbEndpoint) are loaded from. ApiClient sets
 * it on sign-in and when the stored session is restored.
 */
class UrlLoader {
    var baseUrl: String? = null
        private set

    fun setBaseUrl(url: String) {
        baseUrl = url
    }
}
