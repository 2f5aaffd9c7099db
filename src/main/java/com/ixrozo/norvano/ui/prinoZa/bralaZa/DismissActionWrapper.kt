/*
 * A function object that forwards invoke to the held lambda, in the same way as ActionWrapper.
 */
package com.ixrozo.norvano.ui.prinoZa.bralaZa

class DismissActionWrapper(private val action: () -> Unit) : () -> Unit {
    override fun invoke() {
        action()
    }
}
