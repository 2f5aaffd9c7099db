/*
 * Each class holds the shared OperationAnalytics source and forwards one call to it, keeping no
 * state of its own.
 */
package app.analytics

import app.analytics.usecase.OperationAnalytics
import app.model2.OperationDataHolder

/** The operation analytics use cases that AnalyticsUseCases bundles, each over the one data source. */
class SetAnalyticsDataSource(private val dataSource: OperationAnalytics) {
    fun attach(holder: OperationDataHolder) = dataSource.trackDataSource(holder)
}

class LogOperationStart(private val dataSource: OperationAnalytics) {
    fun execute() = dataSource.start()
}

class LogOperationFinish(private val dataSource: OperationAnalytics) {
    fun log() = dataSource.stop()
}

/**
 * A cancel reaches the data source as pause, not as the stop that LogOperationFinish sends.
 */
class LogOperationCancel(private val dataSource: OperationAnalytics) {
    fun cancel() = dataSource.pause()
}

class LogOperationScreenView(private val dataSource: OperationAnalytics)
