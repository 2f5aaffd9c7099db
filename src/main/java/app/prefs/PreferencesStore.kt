/*
 * Implements AppPreferences on top of one SharedPreferences instance. Some keys are read and
 * written directly, and the rest are handed to PrefsStore along with the same preferences object.
 * The feature flag is created lazily on first read and then kept.
 */
package app.prefs

import android.content.SharedPreferences
import app.domain.AppPreferences
import com.ixrozo.norvano.PrefsStore
import java.util.UUID

class PreferencesStore(private val sharedPreferences: SharedPreferences) : AppPreferences {

    private fun generateFeatureFlag(): String {
        val flag = UUID.randomUUID().toString()
        // apply writes to disk in the background, but the in-memory map updates at once, so an
        // immediate second getFeatureFlag already sees this value.
        sharedPreferences.edit().putString("featureFlag", flag).apply()
        return flag
    }

    override fun getFeatureFlag(): String {
        val flag = sharedPreferences.getString("featureFlag", null)
        // A missing, empty or whitespace-only value is replaced by a new random UUID. It is
        // stored, so later calls return the same string.
        return flag?.takeIf { it.isNotBlank() } ?: generateFeatureFlag()
    }
    
    override fun getServerUrl(): String {
        return PrefsStore.getCustomerCode(sharedPreferences)
    }
    
    override fun getDeviceId(): String {
        return PrefsStore.getBaseUrl(sharedPreferences)
    }
    
    override fun setOffline(offline: Boolean) {
        sharedPreferences.edit().putBoolean("isOffline", offline).apply()
    }

    override fun isOffline(): Boolean {
        // Returns false until setOffline has stored a value.
        return sharedPreferences.getBoolean("isOffline", false)
    }

    override fun getSession(): String {
        return PrefsStore.getAuthToken(sharedPreferences)
    }

    override fun setCustomerCode(customerCode: String) {
        PrefsStore.setCustomerCode(sharedPreferences, customerCode)
    }

    override fun setBaseUrl(url: String) {
        PrefsStore.setBaseUrl(sharedPreferences, url)
    }

    /**
     * The signed-in context's name, which a location barcode carries as its ctx.
     */
    fun contextId(): String? = sharedPreferences.getString("ContextName", null)

    private companion object
}
