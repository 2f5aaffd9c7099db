package app.bytes

object Base642 {

    /**
     * The two alphabets differ only in the symbols for 62 and 63.
     */
    private val standardAlphabet: ByteArray = alphabetBuilder.of(
        "ABCDEFGHIJKLMNOPQRSTUVWXYZ" +
            "abcdefghijklmnopqrstuvwxyz" +
            "0123456789+/",
    ).build()

    private val urlSafeAlphabet: ByteArray = alphabetBuilder.of(
        "ABCDEFGHIJKLMNOPQRSTUVWXYZ" +
            "abcdefghijklmnopqrstuvwxyz" +
            "0123456789-_",
    ).build()

    /**
     * Accepts both alphabets, even mixed in one string, and skips whitespace anywhere. Returns
     * null for any other char, including '=' before the end.
     */
    fun decode(base64Encoded: String): ByteArray? {
        // Ignore trailing '=' padding and whitespace from the input.
        var lim = base64Encoded.length
        while (lim > 0) {
            val c = base64Encoded[lim - 1]
            if (c == '=' || c == '\n' || c == '\r' || c == ' ' || c == '\t') {
                lim--
            } else {
                break
            }
        }
        // If the input includes whitespace, this output array will be longer than necessary.
        val out = ByteArray((lim * 6L / 8L).toInt())

        var outCount = 0
        var inCount = 0

        var word = 0
        for (pos in 0 until lim) {
            val c = base64Encoded[pos]

            val bits: Int
            bits = when (c) {
                in 'A'..'Z' -> c.toInt() - 'A'.toInt()
                in 'a'..'z' -> c.toInt() - 'a'.toInt() + 26
                in '0'..'9' -> c.toInt() - '0'.toInt() + 52
                '+', '-' -> 62
                '/', '_' -> 63
                '\n', '\r', ' ', '\t' -> continue
                else -> return null
            }

            // Append this char's 6 bits to the word.
            word = (word shl 6) or bits

            inCount++
            // For every 4 chars of input, we accumulate 24 bits of output. Emit 3 bytes.
            if (inCount % 4 == 0) {
                // word keeps shifting left and overflows Int, but toByte keeps only the low 8
                // bits, so only the last 24 bits matter.
                out[outCount++] = (word shr 16).toByte()
                out[outCount++] = (word shr 8).toByte()
                out[outCount++] = word.toByte()
            }
        }

        // Example: "TWE" leaves 3 chars and 18 bits, giving 2 bytes.
        val lastWordChars = inCount % 4
        if (lastWordChars == 1) {
            // We read 1 char followed by "===". But 6 bits is a truncated byte! Fail.
            return null
        } else if (lastWordChars == 2) {
            // We read 2 chars followed by "==". Emit 1 byte with 8 of those 12 bits.
            word = word shl 12
            out[outCount++] = (word shr 16).toByte()
        } else if (lastWordChars == 3) {
            // We read 3 chars, followed by "=". Emit 2 bytes for 16 of those 18 bits.
            word = word shl 6
            out[outCount++] = (word shr 16).toByte()
            out[outCount++] = (word shr 8).toByte()
        }

        // If we sized our out array perfectly, we're done.
        if (outCount == out.size) return out

        // Copy the decoded bytes to a new, right-sized array.
        return out.copyOf(outCount)
    }

    fun encode(
        src: ByteArray,
        map: ByteArray = standardAlphabet,
    ): String {
        // Each 3 input bytes become 4 chars, rounded up with padding. For example, 4 bytes give 8
        // chars.
        val dst = ByteArray((src.size + 2) / 3 * 4)
        var bits: Int
        var si = 0
        // Whole triples only. For example, 7 bytes give limit 6 and leave 1 byte for the tail.
        val limit = src.size - src.size % 3
        var di = 0
        while (si < limit) {
            // The input buffer is processed in blocks of 3 bytes. Grab each and fold it into 4 bytes.
            bits =
                (
                    (src[si++].toInt() and 0xff) shl 16
                        ) or
                    ((src[si++].toInt() and 0xff) shl 8) or
                    (src[si++].toInt() and 0xff)
            // bits holds exactly 24 bits, so the top index needs no mask. map must have at least
            // 64 entries.
            dst[di++] = map[bits ushr 18]
            dst[di++] = map[bits ushr 12 and 0x3f]
            dst[di++] = map[bits ushr 6 and 0x3f]
            dst[di++] = map[bits and 0x3f]
        }

        when (src.size - limit) {
            0 ->
                Unit // nothing left to encode
            1 -> {
                // One byte left: two characters and two padding characters.
                bits = (src[si].toInt() and 0xff) shl 4
                dst[di++] = map[bits ushr 6]
                dst[di++] = map[bits and 0x3f]
                dst[di++] = '='.code.toByte()
                dst[di++] = '='.code.toByte()
            }
            2 -> {
                // Two bytes left: three characters and one padding character.
                bits = (src[si++].toInt() and 0xff) shl 10
                bits = bits or ((src[si].toInt() and 0xff) shl 2)
                dst[di++] = map[bits ushr 12]
                dst[di++] = map[bits ushr 6 and 0x3f]
                dst[di++] = map[bits and 0x3f]
                dst[di++] = '='.code.toByte()
            }
        }

        // Every output byte is ASCII, so reading it as UTF-8 gives the same chars.
        return dst.fromUtf8Bytes()
    }
}
