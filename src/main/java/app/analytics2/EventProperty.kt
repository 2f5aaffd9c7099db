package app.analytics2

/**
 * A key of an event or user property, named for each analytics service.
 */
interface EventProperty {
    fun name(provider: AnalyticsService): String
}
