/*
 * Groups kotlinx.serialization serializers for types with no built-in support. A Uri is stored as
 * its string form, a Date as epoch milliseconds, and a closed Double range as a two-element list.
 * The companion exposes the serializers module that Task provides.
 */
package app.ui

import android.net.Uri
import app.model2.Task
import java.util.Date
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.modules.SerializersModule

abstract class Serializers {

    object UriSerializer : KSerializer<Uri> {
        override val descriptor: SerialDescriptor =
            PrimitiveSerialDescriptor("UriSerializer", PrimitiveKind.STRING)

        override fun serialize(
            encoder: Encoder,
            value: Uri
        ) = encoder.encodeString(value.toString())

        /**
         * Uri.parse does not validate, so any decoded string yields a Uri.
         */
        override fun deserialize(decoder: Decoder): Uri = Uri.parse(decoder.decodeString())
    }

    object DateSerializer : KSerializer<Date> {
        override val descriptor: SerialDescriptor =
            PrimitiveSerialDescriptor("DateSerializer", PrimitiveKind.LONG)

        override fun serialize(encoder: Encoder, value: Date) {
            // Storing the epoch milliseconds lets deserialize rebuild the same instant.
            encoder.encodeLong(value.time)
        }

        override fun deserialize(decoder: Decoder): Date = Date(decoder.decodeLong())
    }

    object ClosedDoubleRangeSerializer : KSerializer<ClosedRange<Double>> {
        private val boundsSerializer = ListSerializer(Double.serializer())

        /**
         * Reusing the list descriptor makes the encoded form a plain list, so 1.5..3.0 becomes
         * [1.5, 3.0].
         */
        override val descriptor: SerialDescriptor = boundsSerializer.descriptor

        override fun serialize(encoder: Encoder, value: ClosedRange<Double>) {
            encoder.encodeSerializableValue(boundsSerializer, listOf(value.start, value.endInclusive))
        }

        /**
         * Only the first two elements are read: a shorter list throws IndexOutOfBoundsException,
         * and extra elements are ignored.
         */
        override fun deserialize(decoder: Decoder): ClosedRange<Double> =
            decoder.decodeSerializableValue(boundsSerializer).let { it[0]..it[1] }
    }

    companion object {
        /**
         * The getter builds the module on each access instead of caching it.
         */
        val serializersModule: SerializersModule
            get() = Task.serializersModule()
    }
}
