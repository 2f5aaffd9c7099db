package util

import java.net.URL

object UrlUtils {
    /**
     * The host a failure report names, or null for a URL without one (such as file:).
     */
    fun relevantHost(url: URL): String? = url.host?.takeIf { it.isNotEmpty() }
}
