package app.serialization

import mb.CompositeDecoder
import mb.Encoder
import nb.b_2
import nb.c_2

/**
 * Looks up the [Deserializer] for [message] with [decoder].
 *
 * @return The [Deserializer] found.
 * @throws Throwable through [c_2.a] if none is found.
 */
public fun b_2.requireDeserializer(
    decoder: CompositeDecoder,
    message: String?): Deserializer
{
    // c_2.a is reached only when h returns null, and it receives the same j() value.
    return this.h(decoder, message) ?: c_2.a(message, this.j())
}

/**
 * Looks up the [Serializer] for [value] with [encoder].
 *
 * @param value The object whose class is used for lookup.
 * @return The [Serializer] found.
 * @throws Throwable through [c_2.b] if none is found.
 */
public fun b_2.requireSerializer(
    encoder: Encoder,
    value: Any): Serializer
{
    // The failure is reported with value's runtime class, not the static type at the call site.
    return this.i(encoder, value) ?: c_2.b(value::class, this.j())
}
