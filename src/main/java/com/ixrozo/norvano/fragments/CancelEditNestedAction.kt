/*
 * Function object that forwards every invocation straight to its wrapped callback.
 */
package com.ixrozo.norvano.fragments

internal class CancelEditNestedAction(
    private val callback: () -> Unit
) : () -> Unit {
    override fun invoke() {
        callback()
    }
}
