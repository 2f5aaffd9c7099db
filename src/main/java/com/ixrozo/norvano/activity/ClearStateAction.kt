/*
 * Wraps a call to MainActivity.clearState as a no-argument function value.
 */
package com.ixrozo.norvano.activity

class ClearStateAction(private val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        activity.clearState()
    }
}
