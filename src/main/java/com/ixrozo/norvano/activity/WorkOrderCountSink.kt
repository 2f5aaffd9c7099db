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
            MainActivity.getWorkOrdersInsight(activity).setCount(value)
            MainActivity.getWorkOrdersInsightCard(activity).setInsight(MainActivity.getWorkOrdersInsight(activity))
        }
    }
}
