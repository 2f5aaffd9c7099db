/*
 * Holds the note fragment weakly and, when invoked, resets its location without saving, unless the
 * fragment was collected or its activity is finishing or null.
 */
package com.ixrozo.norvano.fragments

import java.lang.ref.WeakReference

private class ClearLocationAction(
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
