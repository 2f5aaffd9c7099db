/*
 * Handles the work-order lookup for a scanned barcode. If the work order is found and the activity
 * is resumed, it opens at once; otherwise it goes into the shared pending holder for the caller to
 * use later. If nothing is found, the barcode lookup is completed with null and cleared, and a
 * short scan error appears. That error's action hides the barcode view and then re-enables
 * scanning.
 */
package com.ixrozo.norvano.activity

import workorder.WorkOrderModel
import com.ixrozo.norvano.AppError
import com.ixrozo.norvano.DialogHelper
import java.lang.ref.WeakReference
import kotlin.jvm.internal.Ref

class ErrorResultHandler(
    private val activityRef: WeakReference<MainActivity>,
    private val resumed: Ref.BooleanRef,
    private val mainActivity: MainActivity,
    private val pending: Ref.ObjectRef<WorkOrderModel?>,
    private val message: String
) : (WorkOrderModel?, AppError?) -> Unit {

    override fun invoke(workOrder: WorkOrderModel?, error: AppError?) {
        onResult(workOrder, error)
    }

    private fun onResult(workOrder: WorkOrderModel?, error: AppError?) {
        val activity = activityRef.get() ?: return
        if (activity.isFinishing) {
            return
        }

        if (workOrder != null) {
            if (resumed.element) {
                mainActivity.openWorkOrder(workOrder)
            } else {
                pending.element = workOrder
            }
        } else {
            activity.barcodeLookup?.complete(null)
            activity.barcodeLookup = null
            // A null error is replaced by OfflineError, so a missing work order with no error is
            // shown as an offline failure.
            DialogHelper.showScanErrorShort(
                activity,
                error ?: AppError.OfflineError(),
                message,
                ErrorViewAction(activity)
            )
        }
    }
}
