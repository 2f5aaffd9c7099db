/*
 * Wraps a no-argument lambda as a function object whose invoke calls it.
 */
package com.ixrozo.norvano.ui.prinoZa.bralaZa

class ActionWrapper(private val action: () -> Unit) : () -> Unit {
    override fun invoke() {
        action()
    }
}
