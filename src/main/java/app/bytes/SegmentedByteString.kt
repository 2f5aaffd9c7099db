/*
 * Presents bytes spread over several arrays as one ByteString without joining them into one array.
 * The directory array indexes the pieces: its first half holds each segment's cumulative end
 * offset in the logical string, and its second half holds the start position inside that segment's
 * array. Digest, hash, copying, comparison and writing all step segment by segment using these two
 * halves. Hex, base64, toString and lowercasing first flatten the bytes into a plain ByteString.
 */
package app.bytes

import app.bytes.internal.SegmentIndex
import java.security.MessageDigest

internal class SegmentedByteString : ByteString {
    @kotlin.jvm.Transient
    val segments: Array<out ByteArray>

    /**
     * For example, segments of sizes 3 and 5 starting at positions 2 and 0 give directory [3, 8,
     * 2, 0], so the total size is 8.
     */
    @kotlin.jvm.Transient
    val directory: IntArray

    /**
     * The superclass gets empty data, and the methods below read the segments instead.
     */
    constructor(
        segments: Array<ByteArray>,
        directory: IntArray
    ) : super(ByteString.EMPTY.data()) {
        this.segments = segments
        this.directory = directory
    }

    private fun asByteString(): ByteString = ByteString(toByteArray())

    override fun base64(): String = asByteString().base64()

    override fun digest(algorithm: String): ByteString {
        val messageDigest = MessageDigest.getInstance(algorithm)

        // Update the digest for each segment.
        var pos = 0
        for (s in segments.indices) {
            // The size is the difference between cumulative ends and the offset comes from the
            // second half, so with [3, 8, 2, 0] segment 1 contributes 5 bytes from position 0.
            val segmentOffset = directory[segments.size + s]
            val segmentSize = directory[s] - pos
            messageDigest.update(segments[s], segmentOffset, segmentSize)
            pos += segmentSize
        }

        return ByteString(messageDigest.digest())
    }

    override fun equals(other: Any?): Boolean {
        return if (other === this) {
            true
        } else if (other !is ByteString) {
            false
        } else if (other.size() == size() && rangeEquals(0, other, 0, size())) {
            true
        } else {
            false
        }
    }

    override fun sizeInternal(): Int {
        // The last cumulative end is the total length, which requires at least one segment.
        return directory[segments.size - 1]
    }

    override fun hashCode(): Int {
        val result = cachedHashCode()
        // A cached value of 0 counts as not yet computed, so a string whose hash really is 0 is
        // rehashed on every call.
        if (result != 0) return result

        var hashCode = 1
        var pos = 0
        for (s in segments.indices) {
            val segmentOffset = directory[segments.size + s]
            val segmentSize = directory[s] - pos
            val segment = segments[s]
            var i = segmentOffset
            val limit = segmentOffset + segmentSize
            while (i < limit) {
                // A 31-based polynomial over the signed bytes in logical order, so the result does
                // not depend on where the segments split.
                hashCode = 31 * hashCode + segment[i]
                i++
            }
            pos += segmentSize
        }
        this.setCachedHashCode(hashCode)
        return hashCode
    }

    override fun hex(): String = asByteString().hex()

    override fun rawBytes(): ByteArray = toByteArray()

    override fun toByteArray(): ByteArray {
        val result = ByteArray(size())
        var resultPos = 0
        for (s in segments.indices) {
            val segmentOffset = directory[segments.size + s]
            val segmentSize = directory[s] - resultPos
            segments[s].copyInto(result, resultPos, segmentOffset, segmentOffset + segmentSize)
            resultPos += segmentSize
        }
        return result
    }

    override fun getByte(index: Int): Byte {
        BytesUtil.checkOffsetAndCount(directory[segments.size - 1].toLong(), index.toLong(), 1.toLong())
        val segment = SegmentIndex.segmentOf(this, index)
        // With directory [3, 8, 2, 0], index 4 in segment 1 gives segmentOffset 3 and segmentPos
        // 0, so the byte is segments[1][1].
        val segmentOffset = if (segment == 0) 0 else directory[segment - 1]
        val segmentPos = directory[segments.size + segment]
        val segmentIndex = index - segmentOffset + segmentPos
        return segments[segment][segmentIndex]
    }

    override fun rangeEquals(
        offset: Int,
        other: ByteString,
        otherOffset: Int,
        byteCount: Int
    ): Boolean {
        // A range outside this string returns false instead of throwing.
        if (offset < 0 || offset > size() - byteCount) {
            return false
        }

        var otherOffset = otherOffset
        val limit = offset + byteCount
        var s = SegmentIndex.segmentOf(this, offset)
        var pos = offset
        while (pos < limit) {
            val segmentOffset = if (s == 0) 0 else directory[s - 1]
            val segmentSize = directory[s] - segmentOffset
            val segmentPos = directory[segments.size + s]
            // Each step stops at the end of the range or of the current segment, whichever comes
            // first.
            val stepSize = minOf(limit, segmentOffset + segmentSize) - pos
            // Delegates to other's byte-array comparison, passing this segment's slice.
            if (!other.rangeEquals(
                    otherOffset, segments[s], segmentPos + (pos - segmentOffset), stepSize
                )
            ) {
                return false
            }
            otherOffset += stepSize
            pos += stepSize
            s++
        }
        return true
    }

    override fun rangeEquals(offset: Int, other: ByteArray, otherOffset: Int, byteCount: Int): Boolean {
        if (offset < 0 || offset > size() - byteCount || otherOffset < 0 ||
            otherOffset > other.size - byteCount
        ) {
            return false
        }
        
        var otherIndex = otherOffset
        val limit = offset + byteCount
        var s = SegmentIndex.segmentOf(this, offset)
        var pos = offset
        while (pos < limit) {
            val segmentOffset = if (s == 0) 0 else directory[s - 1]
            val segmentSize = directory[s] - segmentOffset
            val segmentPos = directory[segments.size + s]
            val stepSize = minOf(limit, segmentOffset + segmentSize) - pos
            
            if (!BytesUtil.arrayRangeEquals(
                    segments[s],
                    segmentPos + (pos - segmentOffset),
                    other,
                    otherIndex,
                    stepSize
                )
            ) {
                return false
            }
            
            otherIndex += stepSize
            pos += stepSize
            s++
        }
        
        return true
    }

    override fun toAsciiLowercase(): ByteString = asByteString().toAsciiLowercase()

    override fun toString(): String = asByteString().toString()

    /**
     * Appends wrappers that point into the existing segment arrays, links them into the buffer's
     * circular list, then adds byteCount to its size.
     */
    override fun write(buffer: Buffer, offset: Int, byteCount: Int) {
        val limit = offset + byteCount
        var s = SegmentIndex.segmentOf(this, offset)
        var pos = offset
        while (pos < limit) {
            val segmentOffset = if (s == 0) 0 else directory[s - 1]
            val segmentSize = directory[s] - segmentOffset
            val segmentPos = directory[segments.size + s]
            val stepSize = minOf(limit, segmentOffset + segmentSize) - pos
            val segmentIndex = segmentPos + (pos - segmentOffset)
            val segmentWrapper = Segment(segments[s], segmentIndex, segmentIndex + stepSize, true, false)

            // An empty buffer gets the wrapper as a one-element ring that points to itself.
            if (buffer.head == null) {
                segmentWrapper.prev = segmentWrapper
                segmentWrapper.next = segmentWrapper
                buffer.head = segmentWrapper
            } else {
                // Pushing after the head's prev appends at the tail of the ring.
                buffer.head!!.prev!!.push(segmentWrapper)
            }
            
            pos += stepSize
            s++
        }
        buffer.setSize(buffer.size() + byteCount)
    }
}
