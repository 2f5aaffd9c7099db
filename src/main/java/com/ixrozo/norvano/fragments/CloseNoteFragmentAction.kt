/*
 * Forwards each invocation directly to the wrapped no-argument callback.
 */
package com.ixrozo.norvano.fragments

internal class CloseNoteFragmentAction(
    private val callback: () -> Unit
) : () -> Unit {
    override fun invoke() {
        callback()
    }
}
