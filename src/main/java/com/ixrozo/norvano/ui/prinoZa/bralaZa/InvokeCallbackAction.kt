package com.ixrozo.norvano.ui.prinoZa.bralaZa

/**
 * Function object that forwards each call to [callback].
 */
internal class InvokeCallbackAction(private val callback: () -> Unit) : () -> Unit {
    /**
     * Anything thrown by callback propagates to the caller unchanged.
     */
    override fun invoke() {
        callback()
    }
}
