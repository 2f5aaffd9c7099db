/*
 * Converts an ApiResponse into its raw body bytes, passing them through unchanged.
 */
package app.converter

import app.network.ApiResponse
import app.network.ResponseConverter

class BytesConverter : ResponseConverter<ByteArray> {
    override fun convert(response: ApiResponse): ByteArray = response.bytes()
}
