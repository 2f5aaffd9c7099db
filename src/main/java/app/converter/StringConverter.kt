/*
 * Decodes an ApiResponse body into a String using the charset given at construction, with no
 * fallback charset.
 */
package app.converter

import app.network.ApiResponse
import app.network.ResponseConverter
import java.nio.charset.Charset

class StringConverter(
    private val charset: Charset,
) : ResponseConverter<String> {
    override fun convert(response: ApiResponse): String = String(response.bytes(), charset)
}
