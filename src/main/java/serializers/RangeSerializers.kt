/*
 * Stores a closed range of doubles as one string field. serialize joins the start and end with
 * "..", and deserialize splits the text on ".." and parses both halves, so a range survives a
 * round trip.
 */
package serializers

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object RangeSerializers {
    /**
     * A range of doubles as the text "start..end", for example "0.0..3000.0".
     */
    object DoubleRangeSerializer : KSerializer<ClosedRange<Double>> {
        override val descriptor: SerialDescriptor =
            PrimitiveSerialDescriptor("serializers.DoubleRange", PrimitiveKind.STRING)

        override fun serialize(encoder: Encoder, value: ClosedRange<Double>) {
            encoder.encodeString("${value.start}..${value.endInclusive}")
        }

        override fun deserialize(decoder: Decoder): ClosedRange<Double> {
            // Destructuring takes the first two pieces, so "0.0..3000.0" gives "0.0" and "3000.0".
            // Text with no ".." has only one piece, and the destructuring throws.
            val (start, end) = decoder.decodeString().split("..")
            return start.toDouble()..end.toDouble()
        }
    }
}
