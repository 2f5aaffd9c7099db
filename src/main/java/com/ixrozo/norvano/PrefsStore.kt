/*
 * Reads and writes the app's settings as extension functions on SharedPreferences, most of them
 * bound to one fixed key, and the PrefsStore object offers the same calls as static methods. Lists
 * and sets are saved as JSON array strings and parsed leniently, so missing or malformed data
 * reads back as an empty collection, while filters are saved as JSON object strings. The auth
 * token is encrypted before it is stored and decrypted when read, and its encryption version is
 * saved in a separate key. Changing the user or customer code clears the product and block
 * histories, which rememberRecentMetric keeps as most-recent-first lists.
 */
package com.ixrozo.norvano

import android.content.Context
import android.content.SharedPreferences
import app.auth.AuthTokenStore
import app.auth.TokenResult
import app.model.site.Place2 as Place
import app.model2.ProductMetric
import com.ixrozo.norvano.YearAlertPrefs.MetricsType
import crypto.CryptoException
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.Locale

/**
 * Stored elements are JSON objects that Place.fromJson reads; any other element, or one it cannot
 * read, is dropped. A missing key parses as "", which throws JSONException and yields an empty list.
 */
internal fun SharedPreferences.getRecentLocations(): List<Place>{
    return try {
        val jsonArray = JSONArray(getString("DevKeyRecentLocations", ""));
        return (0 until jsonArray.length()).mapNotNull { jsonArray.optJSONObject(it)?.let { Place.fromJson(it) } }
    } catch (e: JSONException) { emptyList() }
}
/**
 * Parses the JSON array that setProductList writes and skips any element that is not a string, so
 * [1,"A"] reads as ["A"]; a missing key parses as "", which fails and returns an empty list.
 */
fun SharedPreferences.getProducts(): List<String> =
    try {
        val jsonArray = JSONArray(getString(MetricsType.Product.key, ""))
        (0 until jsonArray.length()).mapNotNull { jsonArray.opt(it) as? String }
    } catch (e: JSONException) {
        listOf()
    }

/**
 * Parses the array written by setShelvedFeatures; duplicate strings collapse into one set entry
 * and non-string elements are skipped.
 */
fun SharedPreferences.getShelvedFeatures(): Set<String> {
    return try {
        val jsonArray = JSONArray(getString("ShelvedFeatures", ""))
        (0 until jsonArray.length()).mapNotNull { jsonArray.opt(it) as? String }.toSet()

    } catch (e: JSONException){
        setOf()
    }

}
fun SharedPreferences.isTorchEnabled() = getBoolean("KeyTorchEnabled", false)
fun SharedPreferences.getUsername() = getString("KeyUser", "").orEmpty()
/**
 * A missing key reads as "", which JSONObject rejects, so both a removed filter and unparsable
 * text come back as null; every exception is caught, not only JSONException.
 */
fun SharedPreferences.getWorkOrderFilters() = getString("KeyWorkOrderFilters","")?.let {
    try {
        JSONObject(it)
    } catch (_: Exception) {
        null
    }
}
fun SharedPreferences.isBookingInsightSupported() = getBoolean("KeyIsBookingInsightSupported",false)

/**
 * Encrypts with the default source and records the default profile's code as the version. An empty
 * token, or one whose encryption throws CryptoException, is stored as "", so hasAuthToken then
 * returns false while the version is still written.
 */
fun SharedPreferences.setAuthToken(token: String){
        var encrypted =""
        if(token.isNotEmpty()) {
            try {
                encrypted = ProfileType.createDefaultSource().encrypt(token)
            } catch (_: CryptoException) {
            }
        }
        saveAuthToken(encrypted,ProfileType.default.code)
    }

/**
 * commit() writes synchronously before returning; the setters that use apply() instead finish
 * their write in the background.
 */
fun SharedPreferences.setRememberLogin(value: Boolean) {
    edit().putBoolean("KeyRememberLogin", value).commit()
}
/**
 * Writes through getAppPreferences, so the flag always lands in the app's shared preferences file.
 */
fun Context.setSessionActive(value: Boolean) {
    getAppPreferences().edit().putBoolean("KeySessionActive", value).commit()
}

fun SharedPreferences.isSso(): Boolean {
    return getBoolean("IsSSO", false)
}

/**
 * The token and the version are committed in two separate edits, so a read between them can pair
 * the new token with the old version.
 */
private fun SharedPreferences.saveAuthToken(encryptedToken: String, version: Int){
    edit().putString("KeyAuthToken", encryptedToken).commit()
    setAuthTokenEncryptionVersion(version)
}

fun SharedPreferences.getAuthSession(): TokenResult {
    return AuthTokenStore().resolveToken(this, getEncryptedAuthToken())
}

private fun SharedPreferences.getEncryptedAuthToken() = getString("KeyAuthToken", "").orEmpty()
/**
 * Returns "" both when nothing is stored and when decryption throws CryptoException, so callers
 * cannot tell a missing token from an unreadable one. Decryption always uses the default source
 * and does not consult the stored version.
 */
fun SharedPreferences.getAuthToken(): String {
    val stored = getEncryptedAuthToken()
    if(stored == "") return ""

    var decrypted = ""
    try {
        decrypted = ProfileType.createDefaultSource().decrypt(stored)
    } catch(_: CryptoException) {}
    return decrypted
}


/**
 * Checks only that an encrypted value is present, not that it decrypts, so getAuthToken can still
 * return "" when this is true.
 */
fun SharedPreferences.hasAuthToken() = getEncryptedAuthToken().isNotEmpty()
fun SharedPreferences.setApiLocation(location: String) {
    edit().putString("KeyApiLocation", location).commit()
}
fun SharedPreferences.getApiLocation() = getString("KeyApiLocation", "").orEmpty()
/**
 * Returns 0 until a version has been written.
 */
fun SharedPreferences.getAuthTokenEncryptionVersion() = getInt("KeyAuthTokenEncryptionVersion", 0)
fun SharedPreferences.setAuthTokenEncryptionVersion(version: Int) {
    edit().putInt("KeyAuthTokenEncryptionVersion", version).commit()
}
fun SharedPreferences.getBaseUrl() = getString("BaseUrl", "").orEmpty()
/**
 * Uses apply(), so unlike most setters here the value may not be on disk yet when the call
 * returns.
 */
fun SharedPreferences.setBaseUrl(baseUrl: String) = edit().putString("BaseUrl", baseUrl).apply()
fun SharedPreferences.setAutoLocationEnabled(autoLocationEnabled: Boolean) {
    edit().putBoolean("AutoLocationEnabled", autoLocationEnabled).commit()
}
fun SharedPreferences.isAutoLocationEnabled() = getBoolean("AutoLocationEnabled", false)
fun SharedPreferences.isLocationDoNotAskAgain() = getBoolean("isLocationDoNotAskAgain", false)
fun SharedPreferences.setLocationDoNotAskAgain(locationDoNotAskAgain: Boolean) {
    edit().putBoolean("isLocationDoNotAskAgain", locationDoNotAskAgain).commit()
}
/**
 * Defaults to true, so the page counts as a first visit until the setter stores false.
 */
fun SharedPreferences.isFirstTimeNotePageWithLocationFeature() = getBoolean("isFirstTimeNotePageWithLocationFeature", true)
fun SharedPreferences.setFirstTimeNotePageWithLocationFeature(isFirstTime: Boolean) {
    edit().putBoolean("isFirstTimeNotePageWithLocationFeature", isFirstTime).commit()
}

fun SharedPreferences.setUser(user: String) {
    edit().putString("KeyUser", user).commit()
}
/**
 * Only runs when the user or the customer code differs from the stored value. In that case it
 * saves both and resets the account-bound data: both histories become empty and booking insight
 * support becomes false. For example, stored user "a" with code "X" called with "a" and "Y"
 * triggers every write, and calling it again with "a" and "Y" returns at once.
 */
fun SharedPreferences.setUserAndCustomerCode(user: String, customerCode: String) {
    if(user == getUsername() && customerCode == getCustomerCode()) {
        return
    }
    setUser(user)
    setCustomerCode(customerCode)

    setProductList(listOf())
    setBlockList(listOf())
    setBookingInsightSupported(false)

}


/**
 * A null filter removes the key rather than storing the text "null" that toString() produces, so
 * getBookingsFilters then returns null.
 */
fun SharedPreferences.setBookingsFilters(filters : JSONObject?) {
    val filterString = filters.toString()
    edit().apply {
        if(filters == null) remove("KeyBookingsFilters") else putString("KeyBookingsFilters", filterString)
    }.apply()
}

/**
 * Any parse failure, including the "" returned for a missing key, yields null.
 */
fun SharedPreferences.getBookingsFilters() = getString("KeyBookingsFilters","")?.let {
    try {
        JSONObject(it)
    } catch (_: Exception) {
        null
    }
}

fun SharedPreferences.getLastUsedVersion() = getInt("LAST_USED_VERSION", 0)
fun SharedPreferences.setLastUsedVersion(version: Int) {
    this.edit().putInt("LAST_USED_VERSION", version).commit()
}
/**
 * Names that AppScreen.valueOf rejects are dropped, and a missing set reads as an empty set.
 */
fun SharedPreferences.getDisplayedTooltips(): Set<AppScreen> = try {
    getStringSet("DisplayedTooltips", null)?.mapNotNull {
        try {
            AppScreen.valueOf(it)
        } catch (e: Exception) {
            null
        }
    }?.toSet() ?: setOf()
} catch (e: JSONException) {
    setOf()
}
/**
 * Stores the enum names, which getDisplayedTooltips turns back into constants with valueOf.
 */
fun SharedPreferences.setDisplayedTooltips(value: Set<AppScreen>) {
    edit().putStringSet("DisplayedTooltips", value.map { it.name }.toSet()).commit()
}
/**
 * Returns null, not an empty set, when nothing has been saved.
 */
fun SharedPreferences.getBarrelBreakdownSelectedOptions() = getStringSet("KeyBarrelBreakdownSelectedOptions", null)
fun SharedPreferences.setBarrelBreakdownSelectedOptions(value: Set<String>) {
    edit().putStringSet("KeyBarrelBreakdownSelectedOptions", value).commit()
}
fun SharedPreferences.setBookingInsightSupported(value: Boolean) {
    edit().putBoolean("KeyIsBookingInsightSupported", value).commit()
}
/**
 * A null value removes the key rather than storing an empty set.
 */
fun SharedPreferences.setPrivileges(value: Set<String>?) {
    edit().apply {
        if(value == null) {
            remove("KeyPrivileges")
        } else {
            putStringSet("KeyPrivileges", value)
        }
    }.commit()
}

/**
 * Same null handling as setBookingsFilters, under the work order key and written with apply().
 */
fun SharedPreferences.setWorkOrderFilters(filters : JSONObject?) {
    val filterString = filters.toString()
    edit().apply {
        if(filters == null) remove("KeyWorkOrderFilters") else putString("KeyWorkOrderFilters", filterString)
    }.apply()
}
fun SharedPreferences.getScaleType() = getString("scale_type","").orEmpty()
fun SharedPreferences.setScaleType(value: String) = edit().putString("scale_type", value).apply()
/**
 * Defaults to true when the setting has never been saved.
 */
fun SharedPreferences.isBeepOnScan() = getBoolean("KeyBeepOnScan", true)
fun SharedPreferences.setBeepOnScan(value: Boolean) {
    edit().putBoolean("KeyBeepOnScan", value).commit()
}
fun SharedPreferences.setTorchEnabled(value: Boolean) {
    edit().putBoolean("KeyTorchEnabled", value).commit()
}
fun SharedPreferences.isDemoMode() = getBoolean("KeyDemoMode", false)
fun SharedPreferences.setDemoMode(value: Boolean) {
    edit().putBoolean("KeyDemoMode", value).commit()
}
/**
 * Same lenient parsing as getProducts, under the block key.
 */
fun SharedPreferences.getBlockList(): List<String> =
    try {
        val jsonArray = JSONArray(getString(MetricsType.Block.key, ""))
        (0 until jsonArray.length()).mapNotNull { jsonArray.opt(it) as? String }
    } catch (e: JSONException) {
        listOf()
    }
/**
 * Saved as a JSON array string, the form that getBlockList parses back.
 */
fun SharedPreferences.setBlockList(value: List<String>) {
    edit().putString(MetricsType.Block.key, JSONArray(value).toString()).commit()
}
fun SharedPreferences.setProductList(value: List<String>) {
    edit().putString(MetricsType.Product.key, JSONArray(value).toString()).commit()
}

/**
 * The set is converted to a list for JSONArray, so the stored order follows the set's iteration
 * order.
 */
fun SharedPreferences.setShelvedFeatures(value: Set<String>) {
    edit().putString("ShelvedFeatures", JSONArray(value.toList()).toString()).commit()
}

fun SharedPreferences.getCompanyName() = getString("KeyCompanyName", "").orEmpty()
fun SharedPreferences.setCompanyName(companyName: String) {
    edit().putString("KeyCompanyName", companyName).commit()
}
fun SharedPreferences.getCustomerCode() = getString("KeyCustomerCode", "").orEmpty()
fun SharedPreferences.setCustomerCode(customerCode: String) {
    edit().putString("KeyCustomerCode", customerCode).commit()
}
fun SharedPreferences.getDisplayName() = getString("KeyDisplayName", "").orEmpty()
fun SharedPreferences.setDisplayName(displayName: String) {
    edit().putString("KeyDisplayName", displayName).commit()
}
fun SharedPreferences.setSso(value: Boolean) {
    edit().putBoolean("IsSSO", value).commit()
}
fun SharedPreferences.isSignOnPending() = getBoolean("KeySignOnPending", false)
fun SharedPreferences.setSignOnPending(value: Boolean) {
    edit().putBoolean("KeySignOnPending", value).commit()
}
fun SharedPreferences.isHardwareScannerAlertShown() = getBoolean("KeyHardwareScannerAlertShown", false)
fun SharedPreferences.setHardwareScannerAlertShown(value: Boolean) {
    edit().putBoolean("KeyHardwareScannerAlertShown", value).commit()
}
fun SharedPreferences.isAttachmentWorkOrderSpotlightShown() = getBoolean("attachment_work_order_spotlight_shown", false)
/**
 * A null value removes the key, because Editor.putString treats null as a removal.
 */
fun SharedPreferences.setContextName(s: String?) = edit().putString("ContextName", s).apply()
fun SharedPreferences.isNewFruitReceivalSpotlightShown() = getBoolean("new_fruit_receival_spotlight_shown", false)
fun SharedPreferences.isHostingTypeAnalyticsSynced() = getBoolean("hosting_type_analytics_is_synced", false)
fun SharedPreferences.setHostingTypeAnalyticsSynced(value: Boolean) {
    edit().putBoolean("hosting_type_analytics_is_synced", value).commit()
}
/**
 * Uppercases the name with the default locale, removes any equal entry, puts the name first and
 * keeps three entries. For a block list [B, C, D], metric "a" gives [A, B, C], and metric "c"
 * gives [C, B, D] because the old C is filtered out before the insert. Only exact matches against
 * the stored uppercase names are removed.
 */
fun SharedPreferences.rememberRecentMetric(metric: ProductMetric, forType: MetricsType) {
    val name = metric.name.uppercase(Locale.getDefault())
    when (forType) {
        MetricsType.Block -> getBlockList().filterNot { it == name }
        MetricsType.Product -> getProducts().filterNot { it == name }
    }.toMutableList().apply {
        add(0, name)
        // Keep only the three most recent entries
        var toTrim = size - 3
        // Removes from the end, so the oldest entries go first; a size of 5 gives toTrim 2 and
        // leaves the first three.
        if(toTrim > 0) {
            while(toTrim-- > 0) removeAt(size - 1)
        }
        when (forType) {
            MetricsType.Block -> setBlockList(this)
            MetricsType.Product -> setProductList(this)
        }
    }
}
/**
 * Mode 0 is Context.MODE_PRIVATE; prefs and preferences below return this same named file.
 */
fun Context.getAppPreferences(): SharedPreferences = getSharedPreferences("com.ixrozo.norvano.SHARED_PREFERENCES", 0)
val Context.prefs: SharedPreferences get() = getAppPreferences()
val Context.preferences: SharedPreferences get() = getAppPreferences()
/**
 * Without JvmName this would compile to the same static JVM signature as the extension
 * isAutoLocationEnabled(SharedPreferences) and clash with it.
 */
@JvmName("isAutoLocationEnabledIn")
fun isAutoLocationEnabled(preferences: SharedPreferences) = preferences.isAutoLocationEnabled()

/**
 * The static form in which callers reach the preference extensions above:
 * PrefsStore.getX(preferences) is preferences.getX().
 */
object PrefsStore {
    fun getPreferences(context: Context): SharedPreferences = context.getAppPreferences()
    fun getAuthToken(preferences: SharedPreferences) = preferences.getAuthToken()
    fun setAuthToken(preferences: SharedPreferences, token: String) = preferences.setAuthToken(token)
    fun getAuthTokenEncryptionVersion(preferences: SharedPreferences) = preferences.getAuthTokenEncryptionVersion()
    fun getBaseUrl(preferences: SharedPreferences) = preferences.getBaseUrl()
    fun setBaseUrl(preferences: SharedPreferences, baseUrl: String) = preferences.setBaseUrl(baseUrl)
    fun getCustomerCode(preferences: SharedPreferences) = preferences.getCustomerCode()
    fun setCustomerCode(preferences: SharedPreferences, customerCode: String) = preferences.setCustomerCode(customerCode)
    fun isDemoMode(preferences: SharedPreferences) = preferences.isDemoMode()
    fun getScaleType(preferences: SharedPreferences) = preferences.getScaleType()
    fun isTorchEnabled(preferences: SharedPreferences) = preferences.isTorchEnabled()
    fun setTorchEnabled(preferences: SharedPreferences, value: Boolean) = preferences.setTorchEnabled(value)
    fun isBeepOnScan(preferences: SharedPreferences) = preferences.isBeepOnScan()
    fun getShelvedFeatures(preferences: SharedPreferences) = preferences.getShelvedFeatures()
    fun setShelvedFeatures(preferences: SharedPreferences, value: Set<String>) = preferences.setShelvedFeatures(value)
    fun getProducts(preferences: SharedPreferences) = preferences.getProducts()
    fun getBlockList(preferences: SharedPreferences) = preferences.getBlockList()
    fun rememberRecentMetric(preferences: SharedPreferences, metric: ProductMetric, forType: MetricsType) =
        preferences.rememberRecentMetric(metric, forType)
    fun getWorkOrderFilters(preferences: SharedPreferences) = preferences.getWorkOrderFilters()
    fun setWorkOrderFilters(preferences: SharedPreferences, filters: JSONObject?) = preferences.setWorkOrderFilters(filters)
    fun getBookingsFilters(preferences: SharedPreferences) = preferences.getBookingsFilters()
    fun setBookingsFilters(preferences: SharedPreferences, filters: JSONObject?) = preferences.setBookingsFilters(filters)
    fun isBookingInsightSupported(preferences: SharedPreferences) = preferences.isBookingInsightSupported()
    fun isLocationDoNotAskAgain(preferences: SharedPreferences) = preferences.isLocationDoNotAskAgain()
    fun setLocationDoNotAskAgain(preferences: SharedPreferences, doNotAskAgain: Boolean) =
        preferences.setLocationDoNotAskAgain(doNotAskAgain)
    fun setAutoLocationEnabled(preferences: SharedPreferences, value: Boolean) = preferences.setAutoLocationEnabled(value)
    fun isFirstTimeNotePageWithLocationFeature(preferences: SharedPreferences) =
        preferences.isFirstTimeNotePageWithLocationFeature()
    fun setHostingTypeAnalyticsSynced(preferences: SharedPreferences, value: Boolean) =
        preferences.setHostingTypeAnalyticsSynced(value)
    fun setRememberLogin(preferences: SharedPreferences, value: Boolean) = preferences.setRememberLogin(value)
    // Takes a Context instead of preferences because the extension looks up the app preferences
    // itself.
    fun setSessionActive(context: Context, value: Boolean) = context.setSessionActive(value)
}
