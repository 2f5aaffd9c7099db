/*
 * Wraps a no-argument callback so each invocation simply forwards to it.
 */
package com.ixrozo.norvano.fragments

internal class CancelEditAction(
    private val callback: () -> Unit
) : () -> Unit {
    override fun invoke() {
        callback()
    }
}
