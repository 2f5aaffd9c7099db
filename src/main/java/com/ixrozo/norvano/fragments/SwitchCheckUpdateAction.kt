/*
 * Applies a switch state on the weakly held fragment: checked stores auto-location as enabled in
 * preferences and starts location updates, unchecked only stops updates.
 */
package com.ixrozo.norvano.fragments

import com.ixrozo.norvano.PrefsStore

import java.lang.ref.WeakReference

internal class SwitchCheckUpdateAction(
    private val ref: WeakReference<NorvanoNoteFragment>,
    private val isChecked: Boolean
) : () -> Unit {
    override fun invoke() {
        applySwitch(ref.get() ?: return, isChecked)
    }

    private fun applySwitch(fragment: NorvanoNoteFragment, isChecked: Boolean) {
        val activity = fragment.activity ?: return
        if (activity.isFinishing) return
        if (isChecked) {
            val prefs = PrefsStore.getPreferences(activity)
            PrefsStore.setAutoLocationEnabled(prefs, true)
            fragment.getLocationTracker().startLocationUpdates()
        } else {
            fragment.getLocationTracker().stopLocationUpdates()
        }
    }
}
