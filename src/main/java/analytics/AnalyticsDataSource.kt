package analytics

import app.analytics.usecase.OperationAnalytics

/** The operation analytics as DaggerAppComponent hands it to the analytics use cases. */
interface AnalyticsDataSource : OperationAnalytics
