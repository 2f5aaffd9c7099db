package app.data

import android.content.Context
import android.content.ContextWrapper
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import com.lokalise.sdk.Lokalise
import java.util.Locale

class LocaleManager {
    companion object LocaleContextFactory {

        fun wrapContext(context: Context, lang: String, country: String): ContextWrapper {
            val locale = Locale(lang, country)
            // Changes the process-wide default locale, which affects formatting everywhere, not
            // only this context.
            Locale.setDefault(locale)
            val resources: Resources = context.resources
            val configuration = Configuration(resources.configuration)
            configuration.setLocale(locale)

            // Runs on API 33 and above. Only the language tag is passed, so
            // the country is dropped.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                val localeList = LocaleListCompat.forLanguageTags(locale.language)
                AppCompatDelegate.setApplicationLocales(localeList)
            }

            // Resources read through the returned wrapper use the new configuration; the passed
            // context keeps its own.
            return ContextWrapper(context.createConfigurationContext(configuration))
        }

    }


    /**
     * The tag of the current app locale, as given by Locale.toString().
     */
    var languageTag: String? = null
        private set


    fun setLocale(locale: Locale) {
        // Don't need to re-apply if the locale hasn't changed
        if (this.languageTag?.equals(locale.toString()) == true) return

        // Stored in Locale.toString() form, e.g. "en_US", matching the check above.
        this.languageTag = locale.toString()

        val language = locale.language
        val country = locale.country
        Lokalise.setLocale(language, country)
    }
}
