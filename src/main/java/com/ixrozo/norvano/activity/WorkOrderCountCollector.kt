/*
 * Turns each emitted work-order list into its size and passes the counts to WorkOrderCountSink.
 * The call suspends for as long as the flow is collected.
 */
package com.ixrozo.norvano.activity

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.map

class WorkOrderCountCollector(
    private val activity: MainActivity
) {

    suspend fun invoke(
        scope: CoroutineScope
    ) {
        val flow = activity.workOrderRepository.observeWorkOrders().map { it.size }
        flow.collect(WorkOrderCountSink(activity))
    }
}
