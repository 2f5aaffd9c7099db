package app.analytics.usecase

import app.model2.OperationDataHolder
import app.model2.OperationSection

/** Where an operation screen's analytics go (OperationAnalyticsAdapter hands them to a StepTimer). */
interface OperationAnalytics {
    fun start()
    fun stop()
    fun pause()
    fun trackScreen(screen: OperationSection)
    fun trackDataSource(dataSource: OperationDataHolder)
}
