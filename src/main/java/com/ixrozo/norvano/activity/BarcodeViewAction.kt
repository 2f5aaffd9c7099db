package com.ixrozo.norvano.activity

class BarcodeViewAction(
    private val activity: MainActivity
) : () -> Unit {
    /**
     * Scanning is turned back on from the dismiss callback, not here.
     */
    override fun invoke() {
        MainActivity.getBarcodeFoundView(activity)?.dismiss(onDismissed = ReadyAction(activity))
    }
}
