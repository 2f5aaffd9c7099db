/*
 * Re-enables scanning on the activity. ErrorViewAction passes it as its hide callback.
 */
package com.ixrozo.norvano.activity

class ErrorReadyAction(
    private val activity: MainActivity
) : () -> Unit {
    override fun invoke() {
        activity.setScanEnabled(true)
    }
}
