/*
 * Adapts a no-argument callback into a function object that just calls it.
 */
package com.ixrozo.norvano.fragments

private class CloseNoteFragmentSecondAction(
    private val callback: () -> Unit
) : () -> Unit {
    override fun invoke() {
        callback()
    }
}
