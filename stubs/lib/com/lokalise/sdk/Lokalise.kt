// Stand-in for the Lokalise SDK, a service that sends translations over the air. The service
// can't be reached from here, so no translations come (and no TRANSLATIONS_UPDATED broadcast):
// it keeps the locale that the code sets, and the app's own strings are used.
package com.lokalise.sdk

import java.util.Locale

object Lokalise {
    var locale: Locale? = null
        private set

    @JvmStatic
    fun setLocale(language: String, country: String) {
        locale = Locale(language, country)
    }
}
