/*
 * Converts between Strings and UTF-8 byte arrays, both ways.
 */
package app.bytes

fun String.toUtf8Bytes(): ByteArray {
    return this.toByteArray(Charsets.UTF_8)
}

fun ByteArray.fromUtf8Bytes(): String {
    return this.toString(Charsets.UTF_8)
}
