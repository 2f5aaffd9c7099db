/*
 * Wraps a call to MainActivity.refreshState as a no-argument function value.
 */
package com.ixrozo.norvano.activity

class RefreshStateAction(private val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        activity.refreshState()
    }
}
