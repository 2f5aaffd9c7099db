/*
 * Adapts SharedPreferences to KeyValueStore: each setter opens an editor, writes one key and
 * applies it, and each getter reads directly from the preferences, falling back to the caller's
 * default.
 */
package prefs

import android.content.SharedPreferences

class SharedPrefsStore(private val pref: SharedPreferences) : KeyValueStore {
    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so a
     * getter called right after a setter already sees the new value.
     */
    private fun android.content.SharedPreferences.edit(block: android.content.SharedPreferences.Editor.() -> Unit) {
        val editor = this.edit()
        editor.block()
        editor.apply()
    }

    override fun setStringSet(key: String, value: Set<String>) {
        pref.edit { putStringSet(key, value) }
    }

    override fun getString(key: String, default: String?): String? = pref.getString(key, default)

    override fun setInt(key: String, value: Int) {
        pref.edit { putInt(key, value) }
    }

    /**
     * The platform call returns a nullable type to Kotlin, and the elvis operator keeps this
     * method's non-null return contract.
     */
    override fun getStringSet(key: String, default: Set<String>): Set<String> =
        pref.getStringSet(key, default) ?: default

    override fun setString(key: String, value: String) { pref.edit { putString(key, value) } }
}
