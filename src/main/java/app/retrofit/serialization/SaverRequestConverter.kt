/*
 * Turns an outgoing value of type T into a Retrofit request body by passing the fixed content
 * type, the SerializationStrategy and the value to JsonSerializer.save.
 */
package app.retrofit.serialization

import kotlinx.serialization.SerializationStrategy
import okhttp3.MediaType
import okhttp3.RequestBody
import retrofit2.Converter

/**
 * Converter for converting requests.
 */
internal class SaverRequestConverter<T>(private val contentType: MediaType,
                                        private val saver: SerializationStrategy<T>,
                                        private val serializer: JsonSerializer) : Converter<T, RequestBody> {

    override fun convert(value: T): RequestBody = serializer.save(contentType, saver, value)
}
