package com.ixrozo.norvano.fragments

/**
 * Wraps a callback so it can be passed as a named action.
 */
private class CancelEditNestedAction(
    private val callback: () -> Unit
) : () -> Unit {
    override fun invoke() {
        callback()
    }
}
