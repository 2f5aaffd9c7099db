/*
 * Turns a Retrofit response body into a value of type T by passing the body and the stored
 * DeserializationStrategy to JsonSerializer.saver.
 */
package app.retrofit.serialization

import kotlinx.serialization.DeserializationStrategy
import okhttp3.ResponseBody
import retrofit2.Converter

/**
 * Converter for converting response bodies.
 */
internal class RequestConverter<T>(private val loader: DeserializationStrategy<T>,
                                   private val serializer: JsonSerializer) : Converter<ResponseBody, T> {
    /**
     * Retrofit calls this entry point, which only forwards to serialize.
     */
    override fun convert(value: ResponseBody): T = serialize(value)

    fun serialize(value: ResponseBody): T = serializer.saver(loader, value)
}
