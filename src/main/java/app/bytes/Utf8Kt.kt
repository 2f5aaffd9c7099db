package app.bytes

/**
 * Counts the UTF-8 bytes for chars in [startIndex, endIndex). For example "aé😀" gives 1 + 2 + 4 =
 * 7.
 */
fun String.utf8Length(startIndex: Int = 0, endIndex: Int = length): Long {
    // Use a long for count. This way we don't care overflow.
    require(startIndex >= 0) { "beginIndex < 0: $startIndex" }
    require(endIndex >= startIndex) { "endIndex < beginIndex: $endIndex < $startIndex" }
    require(endIndex <= length) { "endIndex > string.length: $endIndex > $length" }

    var count = 0L
    var index = startIndex

    while (index < endIndex) {
        val char = this[index].toInt()
        when {
            char < 0x80 -> {
                count++
                index++
            }

            char < 0x800 -> {
                count += 2
                index++
            }

            // Every other non-surrogate char in the BMP takes 3 bytes.
            char < 0xd800 || char > 0xdfff -> {
                count += 3
                index++
            }

            else -> {
                // Either a high surrogate followed by a low surrogate, or a malformed string with a
                // lone surrogate. Treat a single surrogate as an invalid character
                val next = if (index + 1 < endIndex) this[index + 1].toInt() else 0
                // A high surrogate is paired only if its low half lies inside the range. A pair
                // split by endIndex counts its high half as 1 byte.
                if (char > 0xdbff || next !in 0xdc00..0xdfff) {
                    // A lone surrogate counts as a single byte
                    count += 1
                    index++
                } else {
                    // Actual pair found
                    count += 4
                    index += 2
                }

            }
        }
    }
    return count
}
