/*
 * Writes the work-order count from a result into the activity's work-orders insight and refreshes
 * its card. A failed result or a null list sets the count to null.
 */
package com.ixrozo.norvano.activity

import com.ixrozo.norvano.AppError
import workorder.WorkOrderList
import java.lang.ref.WeakReference

class WorkOrdersInsightCallback(
    private val activityRef: WeakReference<MainActivity>
) : (WorkOrderList?, AppError?) -> Unit {

    override fun invoke(workOrders: WorkOrderList?, error: AppError?) {
        onWorkOrdersInsight(workOrders, error)
    }

    private fun onWorkOrdersInsight(
        workOrders: WorkOrderList?,
        error: AppError?
    ) {
        val activity = activityRef.get()
        if (activity == null || activity.isFinishing) {
            return
        }

        // A null count means none is stored yet or the last result failed, so the card is set to
        // not expanded before the new count is shown.
        if (activity.workOrdersInsightData.count == null) {
            activity.workOrdersInsightCard.setExpanded(false, true)
        }
        activity.workOrdersInsightData.count = workOrders?.count
        activity.workOrdersInsightCard.setInsight(activity.workOrdersInsightData)
    }
}
