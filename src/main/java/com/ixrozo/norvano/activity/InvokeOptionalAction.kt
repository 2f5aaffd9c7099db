/*
 * Wraps a nullable callback, and invoking it runs the callback only when it is non-null.
 */
package com.ixrozo.norvano.activity

private class InvokeOptionalAction(
    private val function: (() -> Unit)?
) : () -> Unit {
    override fun invoke() {
        function?.invoke()
    }
}
