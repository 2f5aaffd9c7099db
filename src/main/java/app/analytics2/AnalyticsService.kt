package app.analytics2

import android.content.Context

/**
 * An analytics back-end that EventDispatcher sends events and user properties to.
 */
interface AnalyticsService {
    fun init(context: Context)
    fun logEvent(eventName: String, params: Map<String, Any>?)
    fun setUserProperty(property: String, value: String?)
}
