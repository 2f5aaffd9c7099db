package app.domain

/**
 * The stored session and device settings as the feature-flag, vessel and barrel-move code reads
 * them; PreferencesStore keeps them in the app's SharedPreferences.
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
