/*
 * Reads preferences through App.compositionRoot and returns the PrefsStore first-time flag for the
 * note page location feature.
 */
package com.ixrozo.norvano.fragments

import com.ixrozo.norvano.App
import com.ixrozo.norvano.PrefsStore

private object IsFirstTimeCheck : () -> Boolean {
    override fun invoke(): Boolean {
        val prefs = PrefsStore.getPreferences(App.compositionRoot)
        return PrefsStore.isFirstTimeNotePageWithLocationFeature(prefs)
    }
}
