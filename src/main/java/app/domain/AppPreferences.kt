package app.domain

/**
 * The app-wide settings that PreferencesStore keeps.
 */
interface AppPreferences {
    fun getFeatureFlag(): String
    fun getServerUrl(): String
    fun getDeviceId(): String
    fun setOffline(offline: Boolean)
    fun isOffline(): Boolean
    fun getSession(): String
    fun setCustomerCode(customerCode: String)
    fun setBaseUrl(url: String)
}
