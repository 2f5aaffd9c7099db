/*
 * Checks that ErrorLogger passes tracked events and user properties to a registered service, with
 * each key turned into text through EventProperty.name. RecordingService keeps what arrives, and
 * Key gives its single constant the name scanner_type.
 */
package app.analytics2

import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Test

class ErrorLoggerTest {

    private class RecordingService : AnalyticsService {
        val events = mutableListOf<Pair<String, Map<String, Any>?>>()
        val properties = mutableMapOf<String, String?>()
        override fun init(context: Context) {}
        override fun logEvent(eventName: String, params: Map<String, Any>?) { events += eventName to params }
        override fun setUserProperty(property: String, value: String?) { properties[property] = value }
    }

    private enum class Key(private val key: String) : EventProperty {
        Scanner("scanner_type");
        override fun name(provider: AnalyticsService) = key
    }

    @Test
    fun trackedEventsAndPropertiesReachEachServiceUnderItsNames() {
        val service = RecordingService()
        ErrorLogger.addProvider(service)

        ErrorLogger.track(object : TrackableEvent {
            override fun eventName(provider: AnalyticsService) = "scan_primary_barcode"
            override fun eventProperties(provider: AnalyticsService): Map<EventProperty, Any> = mapOf(Key.Scanner to "camera")
        })
        // The property is set after the event is tracked, so the event keeps "camera" while the
        // property map ends up holding "hardware".
        ErrorLogger.setProperties(mapOf(Key.Scanner to "hardware"))

        // The event's params arrive as names mapped to values, with the enum key replaced by its
        // string.
        assertEquals(listOf("scan_primary_barcode" to mapOf("scanner_type" to "camera")), service.events)
        assertEquals(mapOf("scanner_type" to "hardware"), service.properties)
    }
}
