/*
 * Wraps a call to MainActivity.reloadState as a no-argument function value.
 */
package com.ixrozo.norvano.activity

class ReloadStateAction(private val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        activity.reloadState()
    }
}
