/*
 * Gives Retrofit converters built around one shared JsonSerializer and content type: for each
 * parameter or return type it looks up a serializer with serializerFor and wraps it in a request
 * or response converter.
 */
package app.retrofit.serialization

import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import java.lang.reflect.Type

/**
 * Class for defining converters using [JsonSerializer].
 */
internal class SerializationConverterFactory(private val contentType: MediaType,
                                             private val serializer: JsonSerializer) : Converter.Factory() {

    /**
     * @see Converter.Factory.requestBodyConverter
     */
    override fun requestBodyConverter(type: Type,
                                      parameterAnnotations: Array<out Annotation>,
                                      methodAnnotations: Array<out Annotation>,
                                      retrofit: Retrofit): Converter<*, RequestBody> {

        // A converter comes back for every type and never null, so Retrofit asks no later factory.
        val loader = serializer.serializerFor(type)
        return SaverRequestConverter(contentType, loader, serializer)
    }

    /**
     * @see Converter.Factory.responseBodyConverter
     */
    override fun responseBodyConverter(type: Type,
                                       annotations: Array<out Annotation>,
                                       retrofit: Retrofit): Converter<ResponseBody, *> {

        // The same serializerFor lookup serves here as the DeserializationStrategy that
        // RequestConverter decodes with.
        val loader = serializer.serializerFor(type)
        return RequestConverter(loader, serializer)
    }
}
