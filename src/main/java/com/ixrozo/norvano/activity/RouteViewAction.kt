/*
 * Hides the barcode-found view with RouteReadyAction as the callback that runs after hiding.
 */
package com.ixrozo.norvano.activity

class RouteViewAction(
    private val activity: MainActivity
) : () -> Unit {
    override fun invoke() {
        activity.barcodeFoundView?.animateHide(function = RouteReadyAction(activity))
    }
}
