/*
 * Weakly holds the fragment and, when invoked, enables its location container view, doing nothing
 * if the fragment was collected or its activity is finishing or null.
 */
package com.ixrozo.norvano.fragments

import java.lang.ref.WeakReference

internal class OnLocationClickedAction(
    private val ref: WeakReference<NorvanoNoteFragment>
) : () -> Unit {
    override fun invoke() {
        enableLocationContainer(ref.get() ?: return)
    }

    private fun enableLocationContainer(fragment: NorvanoNoteFragment) {
        if (fragment.activity?.isFinishing != false) return
        fragment.getLocationContainer().isEnabled = true
    }
}
