package net.obdenor

import app.bytes.ColorUtils
import http.HeaderList

/**
 * Reads header lines from [source] until an empty line.
 */
class HeaderReader(private val source: ColorUtils) {
    /**
     * One budget for the whole reader, never reset: 256 * 1024 = 262144 characters across all
     * header lines.
     */
    private var headerLimit = HEADER_LIMIT.toLong()

    fun readHeaders(): HeaderList {
        val result = HeaderList.Builder()
        while (true) {
            val line = readLine()
            // The blank line ends the block and is not added.
            if (line.isEmpty()) break
            result.addLine(line)
        }
        return result.build()
    }

    /** Reads a single header line, charging its length against the remaining limit. */
    fun readLine(): String {
        val line = source.readLine(headerLimit)
        // Each line's length shrinks the limit passed to the next read.
        headerLimit -= line.length.toLong()
        return line
    }

    companion object {
        /** Total number of characters that may be read across all header lines. */
        private const val HEADER_LIMIT: Int = 256 * 1024
    }
}
