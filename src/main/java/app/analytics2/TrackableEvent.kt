package app.analytics2

/**
 * An analytics event, named and described for each analytics service.
 */
interface TrackableEvent {
    fun eventName(provider: AnalyticsService): String
    fun eventProperties(provider: AnalyticsService): Map<EventProperty, Any>?
}
