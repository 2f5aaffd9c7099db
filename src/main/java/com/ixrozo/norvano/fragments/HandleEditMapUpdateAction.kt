/*
 * When invoked, resets the weakly held fragment's location without saving, doing nothing if the
 * fragment was collected or its activity is finishing or absent.
 */
package com.ixrozo.norvano.fragments

import java.lang.ref.WeakReference

private class HandleEditMapUpdateAction(
    private val ref: WeakReference<NorvanoNoteFragment>
) : () -> Unit {
    override fun invoke() {
        handleUpdate(ref.get() ?: return)
    }

    private fun handleUpdate(fragment: NorvanoNoteFragment) {
        if (fragment.activity?.isFinishing != false) return
        fragment.resetLocation(isSave = false)
    }
}
