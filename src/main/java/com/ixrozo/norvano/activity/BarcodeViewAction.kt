/*
 * Hides the barcode-found view and passes ReadyAction as its hide callback. If there is no view,
 * nothing runs.
 */
package com.ixrozo.norvano.activity

class BarcodeViewAction(
    private val activity: MainActivity
) : () -> Unit {
    override fun invoke() {
        activity.barcodeFoundView?.animateHide(function = ReadyAction(activity))
    }
}
