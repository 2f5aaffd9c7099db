package localization

import app.model2.ApiResponse
import com.ixrozo.norvano.AppError
import java.util.Locale

/**
 * The app's language: the locale in use, saving a new one, and the server's side of it.
 */
interface LocaleService {
    fun saveLocale(localeText: String): Boolean
    fun getLocale(): Locale
    fun setLocaleAsync(localeText: String, callback: (ApiResponse?, AppError?) -> Unit)
    fun loadSupportedLocales(callback: (List<String>?, AppError?) -> Unit)
}
