package com.ixrozo.norvano.activity

import featureflags.FeatureFlag
import kotlinx.coroutines.flow.FlowCollector

class WorkOrderCountSink(
    private val activity: MainActivity
) : FlowCollector<Int> {

    /**
     * These are counts of the work orders kept on the device. They are dropped while the
     * offline-mode flag is off, when the server's count (WorkOrdersInsightCallback) fills the
     * card. Otherwise the insight and its card are updated.
     */
    override suspend fun emit(value: Int) {
        if (activity.featureFlagRepository.isEnabled(FeatureFlag.OFFLINE_MODE)) {
            activity.workOrdersInsightData.count = value
            activity.workOrdersInsightCard.setInsight(activity.workOrdersInsightData)
        }
    }
}
