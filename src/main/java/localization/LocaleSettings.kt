/*
 * Resolves, stores and applies the app locale, and sends language updates and supported-language
 * lookups through apiRequest. The locale manager's tag wins over the SAVED_LOCALE preference, and
 * English is the last fallback.
 */
package localization

import util.LocaleUtils
import app.data.LocaleManager
import app.model2.ApiResponse
import app.vessel.ApiRequest
import app.vessel.BasePresenter
import com.ixrozo.norvano.ApiClient
import com.ixrozo.norvano.AppError
import prefs.KeyValueStore
import java.util.Locale

class LocaleSettings(
    override val apiRequest: ApiRequest,
    private val sharedPrefsHelper: KeyValueStore,
    private val appLocaleManager: LocaleManager
) : BasePresenter(), LocaleService {

    /**
     * An empty saved string counts as unset, so with no manager tag and nothing saved the result
     * is Locale.ENGLISH.
     */
    private fun resolveLocale(): Locale {
        appLocaleManager.languageTag?.let {
            return LocaleUtils.getLocaleFromName(it)
        }
        val saved = sharedPrefsHelper.getString("SAVED_LOCALE","")
        return if (saved?.isNotEmpty() == true) LocaleUtils.getLocaleFromName(saved) else Locale.ENGLISH
    }

    private fun applyLocale(locale: Locale) {
        appLocaleManager.setLocale(locale)
    }


    /**
     * Returns false and writes nothing when localeText equals the resolved locale's toString, so
     * repeating the current value is a no-op.
     */
    override fun saveLocale(localeText: String): Boolean {
        if (resolveLocale().toString() == localeText) return false
        sharedPrefsHelper.setString("SAVED_LOCALE", localeText)
        applyLocale(LocaleUtils.getLocaleFromName(localeText))
        return true
    }

    override fun getLocale(): Locale =
        resolveLocale().also { applyLocale(it) }

    override fun setLocaleAsync(localeText: String, callback: (ApiResponse?, AppError?) -> Unit) {
        apiRequest.execute(
            ApiClient.updateLanguage(localeText) { response, error ->
                callback(response as? ApiResponse, error)
            }
        )
    }

    /**
     * A null response passes a null list, and otherwise each language is mapped to its
     * localeIdentifier.
     */
    override fun loadSupportedLocales(callback: (List<String>?, AppError?) -> Unit) {
        apiRequest.execute(
            ApiClient.fetchCurrentSession { response, error ->
                callback(response?.languages?.map { it.localeIdentifier }, error)
            }
        )
    }
}
