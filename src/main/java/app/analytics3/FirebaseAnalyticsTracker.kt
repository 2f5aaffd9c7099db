/*
 * Sends user properties and events to Firebase Analytics and prints a description of each. Until
 * init stores a Context, the instance getter yields null and both calls return early, so nothing
 * is sent or printed. Event parameters are copied into a Bundle by value type. Set user property
 * values are cached so that setting an unchanged value again prints nothing.
 */
package app.analytics3

import android.content.Context
import android.os.Bundle
import app.analytics2.AnalyticsService
import com.google.firebase.analytics.FirebaseAnalytics

class FirebaseAnalyticsTracker: app.analytics2.AnalyticsService {

    /**
     * Looked up again from the stored Context on every access rather than held.
     */
    private val instance get() = context?.let { FirebaseAnalytics.getInstance(it) }
    private var context: Context? = null

    private val userProperties = mutableMapOf<String, String>()

    private fun Map<String, Any>.fillBundle(
        bundle: Bundle = Bundle()
    ): Bundle {
        // Cases are checked in order, so a String hits putString before the CharSequence case. A
        // Boolean throws here, and because this runs while the argument is built, the event is
        // never logged.
        forEach { (param, value) ->
            when (value) {
                is String -> bundle.putString(param, value)
                is Double -> bundle.putDouble(param, value)
                is Int -> bundle.putInt(param, value)
                is Long -> bundle.putLong(param, value)
                is Float -> bundle.putFloat(param, value)
                is Short -> bundle.putShort(param, value)
                is Char -> bundle.putChar(param, value)
                is CharSequence -> bundle.putCharSequence(param, value)
                else -> throw IllegalArgumentException("$value is of a type that is not currently supported")
            }
        }
        return bundle
    }

    override fun setUserProperty(property: String, value: String?) {
        instance?.setUserProperty(property, value) ?: return
        if (value == null || userProperties[property] != value) {
            val description = if (value == null) {
                "clearing user property $property"
            } else {
                userProperties[property] = value
                "setting user property $property: $value"
            }
            print(description)
        }
    }

    override fun logEvent(eventName: String, params: Map<String, Any>?) {
        instance?.logEvent(eventName, params?.fillBundle()) ?: return
        val description = buildString {
            append("logging event: $eventName ")
            if (params != null) {
                append("with parameters: $params")
            }
        }
        println("*** Analytics (Firebase) ***")
        println(description)
    }

    override fun init(context: Context) {
        this.context = context
    }

}
