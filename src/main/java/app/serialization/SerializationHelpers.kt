package app.serialization

import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.AbstractPolymorphicSerializer
import kotlinx.serialization.internal.throwSubtypeNotRegistered

/**
 * Looks up the [Deserializer] for [message] with [decoder].
 *
 * @return The [Deserializer] found.
 * @throws Throwable through [throwSubtypeNotRegistered] if none is found.
 */
public fun AbstractPolymorphicSerializer<*>.requireDeserializer(
    decoder: CompositeDecoder,
    message: String?): Deserializer
{
    // throwSubtypeNotRegistered is reached only when the lookup returns null, and it receives the same baseClass.
    return this.findPolymorphicSerializerOrNull(decoder, message) ?: throwSubtypeNotRegistered(message, this.baseClass)
}

/**
 * Looks up the [Serializer] for [value] with [encoder].
 *
 * @param value The object whose class is used for lookup.
 * @return The [Serializer] found.
 * @throws Throwable through [throwSubtypeNotRegistered] if none is found.
 */
public fun AbstractPolymorphicSerializer<*>.requireSerializer(
    encoder: Encoder,
    value: Any): Serializer
{
    // The failure is reported with value's runtime class, not the static type at the call site.
    return this.findPolymorphicSerializerOrNull(encoder, value) ?: throwSubtypeNotRegistered(value::class, this.baseClass)
}
