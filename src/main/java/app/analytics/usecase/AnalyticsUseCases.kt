/*
 * Bundles the analytics operations, data-source setup and logging of operation start, finish,
 * cancel and screen views, into one value passed around together.
 */
package app.analytics.usecase

import app.analytics.LogOperationCancel
import app.analytics.LogOperationFinish
import app.analytics.LogOperationScreenView
import app.analytics.LogOperationStart
import app.analytics.SetAnalyticsDataSource

data class AnalyticsUseCases(
    val setAnalyticsDataSource: SetAnalyticsDataSource,
    val logOperationStart: LogOperationStart,
    val logOperationFinish: LogOperationFinish,
    val logOperationCancel: LogOperationCancel,
    val logOperationScreenView: LogOperationScreenView
)
