/*
 * Builds event names from a closed set of event classes and sends them, with an optional parameter
 * bundle, to Firebase Analytics through the companion's logEvent.
 */
package app.data

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

abstract class Analytics {

    sealed class AnalyticsEvent {
        abstract val eventName: String


        class CameraEvent(private val subType: CameraSubType) : AnalyticsEvent() {

            enum class CameraSubType(val value: String) {
                Attachment("attachment"), Barcode("barcode")
            }

            private val category: String = "camera"


            /**
             * Joins the category and the subtype value with an underscore, so
             * CameraEvent(CameraSubType.Barcode) gives "camera_barcode".
             */
            override val eventName: String = "${category}_${subType.value}"
        }

        class ViewAttachmentEvent : AnalyticsEvent() {
            private val category: String = "view_attachment"

            override val eventName: String
                get() = category
        }
    }

    companion object AnalyticsLogger {
        fun logEvent(context: Context, event: AnalyticsEvent, params: Bundle?) {
            val firebaseAnalytics = FirebaseAnalytics.getInstance(context)
            // Gets the FirebaseAnalytics instance from the given context on each call, and passes
            // params through even when it is null.
            firebaseAnalytics.logEvent(event.eventName, params)
        }

    }
}
