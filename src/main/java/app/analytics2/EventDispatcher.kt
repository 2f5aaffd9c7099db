/*
 * Sends analytics calls to every AnalyticsService added through addProvider. initialize passes the
 * Context to each provider. track, setProperty and setProperties return early while enabled is
 * false.
 */
package app.analytics2

import android.content.Context

abstract class EventDispatcher {
    private val providers = mutableListOf<AnalyticsService>()
    private var enabled: Boolean = true

    open fun initialize(context: Context) {
        providers.forEach { it.init(context) }
    }

    open fun track(event: TrackableEvent) {
        if (!enabled) {
            return
        }

        // Each provider gets the event name, with keys resolved through name(provider), so key
        // strings can differ per provider; a null property map is passed on as null.
        providers.forEach { provider ->
            provider.logEvent(
                eventName = event.eventName(provider),
                params = event.eventProperties(provider)?.mapKeys { it.key.name(provider) },
            )
        }
    }

    open fun addProvider(provider: AnalyticsService) {
        providers.add(provider)
    }

    fun setProperties(properties: Map<EventProperty, String?>) {
        if (!enabled) {
            return
        }

        properties.forEach { (property, value) ->
            ErrorLogger.setProperty(property, value)
        }
    }

    open fun setProperty(property: EventProperty, value: String?) {
        if (!enabled) {
            return
        }
        providers.forEach { it.setUserProperty(
            property = property.name(it),
            value = value
        ) }
    }

}
