package prefs

/**
 * Simple keyed settings, as SharedPrefsStore keeps them.
 */
interface KeyValueStore {
    fun setStringSet(key: String, value: Set<String>)
    fun getStringSet(key: String, default: Set<String>): Set<String>
    fun getString(key: String, default: String?): String?
    fun setString(key: String, value: String)
    fun setInt(key: String, value: Int)
}
