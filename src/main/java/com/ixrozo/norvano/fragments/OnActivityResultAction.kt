/*
 * Weakly holds the fragment and, when invoked, asks it to update location tracking, skipping if it
 * was collected or its activity is finishing or absent.
 */
package com.ixrozo.norvano.fragments

import java.lang.ref.WeakReference

private class OnActivityResultAction(
    private val ref: WeakReference<NorvanoNoteFragment>
) : () -> Unit {
    override fun invoke() {
        handleResult(ref.get() ?: return)
    }

    private fun handleResult(fragment: NorvanoNoteFragment) {
        if (fragment.activity?.isFinishing != false) return
        fragment.updateLocationTracking()
    }
}
