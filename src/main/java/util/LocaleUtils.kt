package util

import java.util.Locale

object LocaleUtils {
    /** A locale from its Locale.toString() form: "en", "en_AU" or "en_AU_variant". */
    fun getLocaleFromName(name: String): Locale {
        val parts = name.split('_')
        return when (parts.size) {
            1 -> Locale(parts[0])
            2 -> Locale(parts[0], parts[1])
            else -> Locale(parts[0], parts[1], parts[2])
        }
    }
}
