package app.retrofit.serialization

import kotlinx.serialization.StringFormat
import okhttp3.MediaType
import retrofit2.Converter

/**
 * Return a [Converter.Factory] for serialization and deserialization
 * from a [StringFormat].
 */
fun StringFormat.asConverterFactory(contentType: MediaType): Converter.Factory {
    // The same contentType is attached to every request body this factory produces.
    return SerializationConverterFactory(contentType, JsonSerializer.Factory(this))
}
