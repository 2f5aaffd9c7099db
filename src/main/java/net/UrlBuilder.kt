package net

import android.net.Uri

object UrlBuilder {
    /** The base URL with the path segments appended and the query parameters encoded, in order. */
    fun buildUrl(baseUrl: String, pathSegments: List<String>, query: Map<String, String>): String {
        val builder = Uri.parse(baseUrl).buildUpon()
        pathSegments.forEach { builder.appendPath(it) }
        query.forEach { (key, value) -> builder.appendQueryParameter(key, value) }
        return builder.build().toString()
    }
}
