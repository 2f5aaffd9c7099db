/*
 * Hides the barcode-found view and passes ErrorReadyAction as the callback, so scanning is
 * re-enabled after the hide.
 */
package com.ixrozo.norvano.activity

class ErrorViewAction(
    private val activity: MainActivity
) : () -> Unit {
    override fun invoke() {
        activity.barcodeFoundView?.animateHide(function = ErrorReadyAction(activity))
    }
}
