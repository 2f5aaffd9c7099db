package com.ixrozo.norvano.activity

import kotlinx.coroutines.CoroutineScope

class WorkOrderCountCollector(
    private val activity: MainActivity
) {

    /**
     * Suspends until the count flow completes, forwarding each count to the sink.
     */
    suspend fun invoke(
        scope: CoroutineScope
    ) {
        val flow = activity.workOrderRepository2.countFlow()
        flow.collect(WorkOrderCountSink(activity))
    }
}
