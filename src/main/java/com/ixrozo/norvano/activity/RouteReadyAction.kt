/*
 * Re-enables scanning on the activity. RouteViewAction passes it as its hide callback.
 */
package com.ixrozo.norvano.activity

class RouteReadyAction(
    private val activity: MainActivity
) : () -> Unit {
    override fun invoke() {
        activity.setScanEnabled(true)
    }
}
