/*
 * When invoked, resets the weakly held fragment's location without saving, then tells the listener
 * of the strongly held outer fragment that the note changed.
 */
package com.ixrozo.norvano.fragments

import java.lang.ref.WeakReference

internal class RemoveAttachmentAction(
    private val ref: WeakReference<NorvanoNoteFragment>,
    private val outer: NorvanoNoteFragment
) : () -> Unit {
    override fun invoke() {
        afterRemoval(ref.get() ?: return, outer)
    }

    private fun afterRemoval(fragment: NorvanoNoteFragment, outer: NorvanoNoteFragment) {
        if (fragment.activity?.isFinishing != false) return
        fragment.resetLocation(isSave = false)
        val listener = outer.getListener()
        // The notification is skipped if the outer fragment has no listener.
        listener?.onNoteChanged(true)
    }
}
