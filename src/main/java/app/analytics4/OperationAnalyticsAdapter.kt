/*
 * Implements OperationAnalytics by forwarding every call to one StepTimer: the three lifecycle
 * calls each trigger a single log method, screens are logged as opened sections, and the data
 * source is stored on the timer.
 */
package app.analytics4

import app.analytics.usecase.OperationAnalytics
import app.model2.OperationDataHolder
import app.model2.OperationSection
import app.model2.StepTimer

class OperationAnalyticsAdapter(private val operationAnalyticsTracker: StepTimer) : OperationAnalytics {
    override fun start() {
        operationAnalyticsTracker.logCancel()
    }

    override fun stop() {
        operationAnalyticsTracker.logPause()
    }

    override fun pause() {
        operationAnalyticsTracker.logStepCompleted()
    }

    override fun trackScreen(screen: OperationSection) {
        operationAnalyticsTracker.logSectionOpened(screen)
    }

    override fun trackDataSource(dataSource: OperationDataHolder) {
        operationAnalyticsTracker.workOrder = dataSource
    }
}
