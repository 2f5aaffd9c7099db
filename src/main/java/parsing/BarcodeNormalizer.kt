package parsing

import java.util.Locale

/**
 * A scanned barrel code in the plain form the barrel list holds: upper case, letters and digits
 * only, without leading zeros. A code is qualified when it carries more than that form, so a
 * second match on the plain form is worth trying.
 */
object BarcodeNormalizer {
    fun normalize(value: String): String =
        value.uppercase(Locale.ROOT).filter { it.isLetterOrDigit() }.trimStart('0')

    fun isQualified(value: String): Boolean = normalize(value) != value
}
