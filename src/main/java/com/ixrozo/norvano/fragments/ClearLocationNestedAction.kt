/*
 * Resets the weakly held fragment's location without saving, skipping when the fragment is gone or
 * its activity is null or finishing.
 */
package com.ixrozo.norvano.fragments

import java.lang.ref.WeakReference

private class ClearLocationNestedAction(
    private val ref: WeakReference<NorvanoNoteFragment>
) : () -> Unit {
    override fun invoke() {
        clearLocation(ref.get() ?: return)
    }

    private fun clearLocation(fragment: NorvanoNoteFragment) {
        if (fragment.activity?.isFinishing != false) return
        fragment.resetLocation(isSave = false)
    }
}
