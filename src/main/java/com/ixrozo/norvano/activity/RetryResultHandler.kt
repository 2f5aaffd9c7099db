/*
 * Handles the product batch lookup for a scanned barcode. If the activity is resumed, the batch
 * opens through openBatch; otherwise it is saved in the pending holder the caller also holds. A
 * failed lookup shows the alternate scan error, and its action hides the barcode view and then
 * re-enables scanning.
 */
package com.ixrozo.norvano.activity

import app.model2.ProductBatch
import com.ixrozo.norvano.AppError
import com.ixrozo.norvano.DialogHelper
import java.lang.ref.WeakReference
import kotlin.jvm.internal.Ref

class RetryResultHandler(
    private val activityRef: WeakReference<MainActivity>,
    private val resumed: Ref.BooleanRef,
    private val pending: Ref.ObjectRef<ProductBatch?>,
    private val message: String
) : (ProductBatch?, AppError?) -> Unit {

    override fun invoke(batch: ProductBatch?, error: AppError?) {
        onResult(batch, error)
    }

    private fun onResult(batch: ProductBatch?, error: AppError?) {
        val activity = activityRef.get() ?: return
        if (activity.isFinishing) {
            return
        }

        // Completing and clearing barcodeLookup happens under the activity lock and before the
        // branch. This means the lookup is finished with null whether or not a batch was found.
        synchronized(activity) {
            activity.barcodeLookup?.complete(null)
            activity.barcodeLookup = null
            if (batch != null) {
                if (resumed.element) {
                    activity.openBatch(batch)
                } else {
                    pending.element = batch
                }
            } else {
                DialogHelper.showScanErrorAlt(
                    activity,
                    error ?: AppError.OfflineError(),
                    message,
                    RetryViewAction(activity)
                )
            }
        }
    }
}
