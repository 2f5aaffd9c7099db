/*
 * Keeps session properties in step with server state by pushing them through ErrorLogger.
 * updateFromResponse sets four of them from a ServerFeatures response, and clearProperties nulls
 * those same four. The hosting type is handled apart from them, and whether it has been synced is
 * stored as a flag in PrefsStore.
 */
package app.analytics2

import app.features.ServerFeatures
import app.model2.HostingType
import app.labels.toLabel
import com.ixrozo.norvano.App
import com.ixrozo.norvano.PrefsStore

object SessionTracker {

    fun clearHostingType() {
        ErrorLogger.setProperty(SessionProperty.HostingType, null)
        // Clearing marks the hosting type as not synced in preferences; setHostingType sets the
        // flag back to true.
        PrefsStore.setHostingTypeAnalyticsSynced(PrefsStore.getPreferences(App.compositionRoot), false)
    }

    fun clearProperties() {
        ErrorLogger.setProperties(defaultProperties())
    }

    fun setHostingType(hostingType: HostingType) {
        val label = hostingType.toLabel()
        ErrorLogger.setProperty(SessionProperty.HostingType, label)
        PrefsStore.setHostingTypeAnalyticsSynced(PrefsStore.getPreferences(App.compositionRoot), true)
    }

    fun updateFromResponse(response: ServerFeatures) {
        ErrorLogger.setProperties(responseProperties(response))
    }

    /**
     * HostingType is left out here, so clearProperties keeps it until clearHostingType runs.
     */
    private fun defaultProperties(): Map<EventProperty, String?> = mapOf(
        SessionProperty.ContextName to null,
        SessionProperty.PackageType to null,
        SessionProperty.SubscriptionState to null,
        SessionProperty.ServerVersion to null,
    )

    private fun responseProperties(response: ServerFeatures): Map<EventProperty, String?> = mapOf(
        SessionProperty.ContextName to response.contextName,
        SessionProperty.PackageType to response.plan.planType.value,
        SessionProperty.ServerVersion to response.serverVersionSummary,
        SessionProperty.SubscriptionState to response.subscriptionDetails?.billingType?.let {
            it.toLabel()
        },
    )
}
