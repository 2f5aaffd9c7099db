package app.retrofit.serialization

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.StringFormat
import kotlinx.serialization.serializer
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import java.lang.reflect.Type

/**
 * Reads response bodies into the declared types and writes request bodies from them, through a
 * kotlinx.serialization format.
 */
internal sealed class JsonSerializer {
    protected abstract val format: StringFormat

    fun serializerFor(type: Type): KSerializer<Any> = format.serializersModule.serializer(type)

    /** Decodes a response body. */
    abstract fun <T> saver(loader: DeserializationStrategy<T>, body: ResponseBody): T

    /** Encodes a request body of the given content type. */
    abstract fun <T> save(contentType: MediaType, saver: SerializationStrategy<T>, value: T): RequestBody

    class Factory(override val format: StringFormat) : JsonSerializer() {
        override fun <T> saver(loader: DeserializationStrategy<T>, body: ResponseBody): T =
            format.decodeFromString(loader, body.string())

        override fun <T> save(contentType: MediaType, saver: SerializationStrategy<T>, value: T): RequestBody =
            format.encodeToString(saver, value).toRequestBody(contentType)
    }
}
