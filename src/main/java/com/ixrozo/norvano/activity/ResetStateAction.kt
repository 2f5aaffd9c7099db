/*
 * Wraps a call to MainActivity.resetState as a no-argument function value.
 */
package com.ixrozo.norvano.activity

class ResetStateAction(private val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        activity.resetState()
    }
}
