/*
 * Reads and writes a stored dismiss date for the next-year alert in the app's shared preferences,
 * and maps two metric kinds to their keys and to their recent-list loaders in PrefsStore. The
 * preferences are fetched again on every access.
 */
package com.ixrozo.norvano

import android.content.Context
import android.content.SharedPreferences
import java.util.Date

object YearAlertPrefs {

    enum class MetricsType(val key: String) {

        Product(
            key = "KeyRecentMetrics"
        ),

        Block(
            key = "KeyRecentBlockMetrics"
        );

        fun loadRecent(ctx: Context): List<*> =
            when (this) {
                Product -> PrefsStore.getProducts(PrefsStore.getPreferences(ctx))
                Block -> PrefsStore.getBlockList(PrefsStore.getPreferences(ctx))
            }
    }

    private val preferences: SharedPreferences
        get() = PrefsStore.getPreferences(App.compositionRoot)

    /**
     * Returns null when the key is absent, rather than a Date built from the default of 0.
     */
    fun getNextYearAlertDismissDate(): Date? =
        preferences
            .takeIf { it.contains("KeyNextYearAlertDismissDate") }
            ?.getLong("KeyNextYearAlertDismissDate", 0L)
            ?.let { Date(it) }

    fun setNextYearAlertDismissDate(date: Date?) {

        // A null date clears the key and returns; both paths write synchronously with commit.
        if (date == null) {
            preferences.edit().remove("KeyNextYearAlertDismissDate").commit()
        }
        date ?: return
        preferences.edit().putLong("KeyNextYearAlertDismissDate", date.time).commit()
    }
}
