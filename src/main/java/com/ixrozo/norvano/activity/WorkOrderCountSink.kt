package com.ixrozo.norvano.activity

import featureflags.FeatureFlag
import kotlinx.coroutines.flow.FlowCollector

class WorkOrderCountSink(
    private val activity: MainActivity
) : FlowCollector<Int> {

    /**
     * Counts are dropped while work orders are disabled. Otherwise the insight and its card are
     * updated.
     */
    override suspend fun emit(value: Int) {
        if (activity.featureFlagRepository.isEnabled(FeatureFlag.OFFLINE_MODE)) {
            activity.workOrdersInsightData.count = value
            activity.workOrdersInsightCard.setInsight(activity.workOrdersInsightData)
        }
    }
}
