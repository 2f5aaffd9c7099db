/*
 * Handles the outcome of a barcode lookup for MainActivity. It completes and clears the activity's
 * active scan job, then passes a found block either to the click handler or into the shared
 * pendingBlock holder, depending on the shared vessel-mode flag. With no block it shows a scan
 * error dialog; dismissing that dialog hides the barcode view and then re-enables the activity
 * flag. The Ref holders are shared with whoever built this callback, so writes made here are
 * visible there.
 */
package com.ixrozo.norvano.activity

import app.model2.VineyardBlock
import com.ixrozo.norvano.AppError
import com.ixrozo.norvano.DialogHelper
import java.lang.ref.WeakReference
import kotlin.jvm.internal.Ref

class BarcodeResultCallback(
    private val activityRef: WeakReference<MainActivity>,
    private val isVesselMode: Ref.BooleanRef,
    private val pendingBlock: Ref.ObjectRef<VineyardBlock?>,
    private val message: String
) : (VineyardBlock?, AppError?) -> Unit {

    override fun invoke(block: VineyardBlock?, error: AppError?) {
        onBarcodeResult(block, error)
    }

    private fun onBarcodeResult(
        block: VineyardBlock?,
        error: AppError?
    ) {
        val activity = activityRef.get()
        if (activity == null || activity.isFinishing) {
            return
        }

        // The scan job is finished and dropped before the result is looked at, so this happens
        // whether or not a block was found.
        activity.activeScanJob?.complete(null)
        activity.activeScanJob = null
        if (block != null) {
            // The flag is read when the result arrives, not when the callback was built, because
            // it is a shared Ref.
            if (isVesselMode.element) {
                activity.blockClickHandler(block)
            } else {
                // Kept until the caller is ready to handle it
                pendingBlock.element = block
            }
        } else {
            DialogHelper.showScanErrorLast(
                activity,
                error ?: AppError.OfflineError(),
                message,
                DismissBarcodeAction(activity)
            )
        }
    }

    class DismissBarcodeAction(private val activity: MainActivity) : () -> Unit {
        override fun invoke() {
            activity.barcodeView?.animateHide(function = EnableFlagAction(activity))
        }

        class EnableFlagAction(private val activity: MainActivity) : () -> Unit {
            override fun invoke() {
                activity.setFlag(true)
            }
        }
    }
}
