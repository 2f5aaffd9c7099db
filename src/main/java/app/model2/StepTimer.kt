/*
 * Reads the current work order's type, timing and step to report lifecycle events through an
 * AnalyticsTracker. Each log method returns without reporting when disabled or when workOrder is
 * null, so workOrder must be set before events are recorded.
 */
package app.model2

class StepTimer {
    var workOrder: OperationDataHolder? = null
    private var enabled: Boolean = true
    private val tracker = AnalyticsTracker()

    /**
     * Time since the order's startDate: a start at 1,000 ms with the clock at 61,000 ms gives
     * 60,000. With no workOrder or startDate it subtracts 0.
     */
    private val elapsedMillis: Long get() {
        return System.currentTimeMillis() - (workOrder?.startDate?.time ?: 0)
    }

    fun logStepCount(stepCount: Int) {
        if (!enabled) return
        workOrder ?.also { order ->
            tracker.logStepCount(order.operationType, stepCount)
        }
    }

    /**
     * currentStep and stepNumber are read when this is called, not when the step began.
     */
    fun logStepCompleted() {
        if (!enabled) return
        workOrder ?.also { order ->
            tracker.logStepCompleted(order.operationType, elapsedMillis, order.currentStep, order.stepNumber)
        }
    }

    fun logStart() {
        if (!enabled) return
        workOrder ?.also { order ->
            tracker.logStart(order.operationType)
        }
    }

    fun logPause() {
        if (!enabled) return
        workOrder ?.also { order ->
            tracker.logPause(order.operationType, elapsedMillis)
        }
    }

    fun logResume() {
        if (!enabled) return
        workOrder ?.also { order ->
            tracker.logResume(order.operationType)
        }
    }

    fun logCancel() {
        if (!enabled) return
        workOrder ?.also { order ->
            tracker.logCancel(order.operationType)
        }
    }

    fun logFinish() {
        if (!enabled) return
        workOrder ?.also { order ->
            tracker.logFinish(order.operationType, elapsedMillis)
        }
    }

    fun logSectionOpened(section: OperationSection) {
        if (!enabled) return
        workOrder ?.also { order ->
            tracker.logSectionOpened(section, order.operationType)
        }
    }
}
