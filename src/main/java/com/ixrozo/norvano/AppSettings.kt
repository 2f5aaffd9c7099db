package com.ixrozo.norvano

import android.content.Context
import android.content.SharedPreferences

/**
 * The onboarding version is the app version last used: a finished onboarding records it, so its
 * pages are not shown again.
 */
object AppSettings {
    @JvmStatic
    fun getPreferences(context: Context): SharedPreferences = PrefsStore.getPreferences(context)

    @JvmStatic
    fun setOnBoardingVersion(preferences: SharedPreferences, version: Int) = preferences.setLastUsedVersion(version)
}
