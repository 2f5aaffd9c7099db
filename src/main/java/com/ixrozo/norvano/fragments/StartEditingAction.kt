/*
 * Toggles the soft keyboard through the activity's InputMethodManager, provided the weakly held
 * fragment and its activity still exist and the activity is not finishing.
 */
package com.ixrozo.norvano.fragments

import android.content.Context
import android.view.inputmethod.InputMethodManager

import java.lang.ref.WeakReference

internal class StartEditingAction(
    private val ref: WeakReference<NorvanoNoteFragment>
) : () -> Unit {
    override fun invoke() {
        showKeyboard(ref.get() ?: return)
    }

    private fun showKeyboard(fragment: NorvanoNoteFragment) {
        val activity = fragment.activity ?: return
        if (activity.isFinishing) return
        val inputManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE)
        // as? gives null when the service is missing or of another type, so the toggle is then
        // skipped.
        val imm = inputManager as? InputMethodManager
        imm?.toggleSoftInput(1, 0)
    }
}
