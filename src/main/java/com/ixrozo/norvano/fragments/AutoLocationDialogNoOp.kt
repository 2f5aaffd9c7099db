/*
 * A shared no-argument callback whose invocation does nothing.
 */
package com.ixrozo.norvano.fragments

private object AutoLocationDialogNoOp : () -> Unit {
    override fun invoke() { }
}
