/*
 * A broadcast receiver that passes the translations-updated broadcast on to registered listeners.
 * Callers register it with its own filter, which holds only that action, and add or remove
 * listeners as needed; any other action is ignored.
 */
package com.ixrozo.norvano

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

internal class TranslationsUpdateReceiver : BroadcastReceiver() {

    val filter = IntentFilter()
    /**
     * Held in a set, so adding the same listener twice still notifies it only once.
     */
    private val listeners = HashSet<TranslationsListener>()

    interface TranslationsListener {
        fun onTranslationsUpdated()
    }

    init {
        filter.addAction("com.lokalise.sdk.TRANSLATIONS_UPDATED")
    }

    fun addListener(listener: TranslationsListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: TranslationsListener) {
        listeners.remove(listener)
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        when (intent?.action) {
            "com.lokalise.sdk.TRANSLATIONS_UPDATED" -> listeners.forEach { it.onTranslationsUpdated() }
        }
    }
}
