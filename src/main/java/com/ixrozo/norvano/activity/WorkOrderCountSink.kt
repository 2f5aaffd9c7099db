package com.ixrozo.norvano.activity

import kotlinx.coroutines.flow.FlowCollector

class WorkOrderCountSink(
    private val activity: MainActivity
) : FlowCollector<Int> {

    /**
     * Counts are dropped while work orders are disabled. Otherwise the insight and its card are
     * updated.
     */
    override suspend fun emit(value: Int) {
        if (activity.getSessionSettings().isWorkOrdersEnabled()) {
            activity.workOrdersInsightData.count = value
            activity.workOrdersInsightCard.setInsight(activity.workOrdersInsightData)
        }
    }
}
