/*
 * Defines the events handed to EventDispatcher.track. Each subclass returns a fixed snake_case
 * event name and, where it has detail, a map from EventPropertyKeys to values taken from its
 * constructor arguments, mostly as labels. Events with nothing to add return null properties,
 * which reach providers as null params. Every method here takes the provider but ignores it, so
 * names and values never vary by provider; per-provider key names come from the dispatcher.
 */
package app.analytics2

import app.labels.toLabel
import app.model2.AttachmentSource
import app.model2.BarcodeFormat
import app.model2.ContentType
import app.model2.ExtractionDetailsProcess2
import app.model2.ItemCategory
import app.model2.ItemSelection
import app.model2.OperationSection
import app.model2.OperationType
import app.model2.ContentSource
import app.model2.TypeWrapper
import com.ixrozo.norvano.AppError
import com.ixrozo.norvano.BarcodeNameResolver

sealed class TrackingEvent: TrackableEvent {
    /**
     * Sends the category's code under Type and the source's label under Source.
     */
    internal class AddAttachmentEvent(
        private val type: ItemCategory,
        private val source: AttachmentSource,
    ): TrackingEvent() {
        override fun eventName(provider: AnalyticsService): String = "add_attachment"

        override fun eventProperties(provider: AnalyticsService): Map<EventProperty, Any>? = mapOf(
            EventPropertyKeys.Type.key() to type.code,
            EventPropertyKeys.Source.key() to source.label,
        )
    }
    /**
     * The AppError goes out as a label, while the request path is sent exactly as given.
     */
    internal class ApiErrorEvent(
        private val type: AppError,
        private val path: String,
    ): TrackingEvent() {
        override fun eventName(provider: AnalyticsService): String  = "encounter_api_error"
        override fun eventProperties(provider: AnalyticsService): Map<EventProperty, Any>? = mapOf(
            EventPropertyKeys.Type.key() to type.toLabel(),
            EventPropertyKeys.Path.key() to path
        )
    }

    internal class ExceptionEvent(
        private val source: String,
        private val error: Exception,
        private val data: String
    ): TrackingEvent() {
        /**
         * Property values are non-null Any, so an exception without a message is sent as "Unknown"
         * instead of failing the map.
         */
        private val errorMessage = error.message ?: "Unknown"

        override fun eventName(provider: AnalyticsService): String = "caught_exception"
        /**
         * The caller's source string and data string pass through untouched beside the message.
         */
        override fun eventProperties(provider: AnalyticsService): Map<EventProperty, Any>? = mapOf(
            EventPropertyKeys.Source.key() to source,
            EventPropertyKeys.Error.key() to errorMessage,
            EventPropertyKeys.Data.key() to data,
        )
    }

    /**
     * Property-less events that need no arguments are objects, so every track call shares one
     * instance.
     */
    internal object LoginEvent: TrackingEvent() {
        override fun eventName(provider: AnalyticsService): String  = "login"
        override fun eventProperties(provider: AnalyticsService): Map<EventProperty, Any>? = null
    }

    internal object LogoutEvent: TrackingEvent() {
        override fun eventName(provider: AnalyticsService): String  = "logout"
        override fun eventProperties(provider: AnalyticsService): Map<EventProperty, Any>? = null
    }

    internal class OpenUniversalLinkEvent(
        private val linkType: TypeWrapper,
    ): TrackingEvent() {
        override fun eventName(provider: AnalyticsService): String = "open_norvano_universal_link"
        /**
         * Type uses the wrapper's own label, while ContentType uses the label of whatever
         * resolveType returns.
         */
        override fun eventProperties(provider: AnalyticsService): Map<EventProperty, Any>? = mapOf(
            EventPropertyKeys.Type.key() to linkType.toLabel(),
            EventPropertyKeys.ContentType.key() to linkType.resolveType().label,
        )
    }

    internal class ScanPrimaryBarcodeEvent(
        private val type: BarcodeNameResolver,
        private val contentType: ContentType,
        private val format: BarcodeFormat,
        private val source: ContentSource,
    ) : TrackingEvent() {
        override fun eventName(provider: AnalyticsService): String = "scan_primary_barcode"

        /**
         * Type comes from resolveName on the resolver rather than a label, and the other three
         * values are labels, so four keys are always sent.
         */
        override fun eventProperties(provider: AnalyticsService): Map<EventProperty, Any>? = mapOf(
            EventPropertyKeys.Type.key() to type.resolveName(),
            EventPropertyKeys.ContentType.key() to contentType.label,
            EventPropertyKeys.Source.key() to source.toLabel(),
            EventPropertyKeys.Format.key() to format.toLabel()
        )
    }

    internal class ViewOperationExtraEvent(
        private val section: OperationSection,
        private val operationType: OperationType,
    ) : TrackingEvent() {
        override fun eventName(provider: AnalyticsService): String = "view_operation_extra"
        /**
         * The section label is stored under the generic Type key, and the operation type under
         * OperationType.
         */
        override fun eventProperties(provider: AnalyticsService): Map<EventProperty, Any> = mapOf(
            EventPropertyKeys.Type.key() to section.toLabel(),
            EventPropertyKeys.OperationType.key() to operationType.toLabel(),
        )
    }

    internal object ViewAttachmentEvent : TrackingEvent() {
        override fun eventName(provider: AnalyticsService): String = "view_attachment"
        override fun eventProperties(provider: AnalyticsService): Map<EventProperty, Any>? = null
    }

    /**
     * Unlike the object events, these two are classes, so each trigger builds a new instance even
     * though it carries no properties.
     */
    internal class BarcodeHardwareTriggerEvent: TrackingEvent() {
        override fun eventName(provider: AnalyticsService): String = "barcode_device_hardware_trigger"
        override fun eventProperties(provider: AnalyticsService): Map<EventProperty, Any>? = null
    }
    internal class BarcodeSoftwareTriggerEvent: TrackingEvent() {
        override fun eventName(provider: AnalyticsService): String = "barcode_device_software_trigger"
        override fun eventProperties(provider: AnalyticsService): Map<EventProperty, Any>? = null
    }

    internal object CameraAttachmentEvent: TrackingEvent() {
        override fun eventName(provider: AnalyticsService): String = "camera_attachment"
        override fun eventProperties(provider: AnalyticsService): Map<EventProperty, Any>? = null
    }

    /**
     * Only the operation type is sent, not the old or new date.
     */
    internal class ChangeOperationDateEvent(
        private val type: OperationType,
    ): TrackingEvent() {
        override fun eventName(provider: AnalyticsService): String  = "change_operation_date"
        override fun eventProperties(provider: AnalyticsService): Map<EventProperty, Any>? = mapOf(
            EventPropertyKeys.OperationType.key() to type.toLabel()
        )
    }

    internal class CreateLiveItemEvent(
        private val type: ItemSelection,
        private val count: Int,
    ): TrackingEvent() {
        override fun eventName(provider: AnalyticsService): String  = "create_live_item"
        /**
         * The item selection is labelled through LiveItemConverter, and count stays an Int, so 3
         * is sent as the number 3.
         */
        override fun eventProperties(provider: AnalyticsService): Map<EventProperty, Any>? = mapOf(
            EventPropertyKeys.Type.key() to LiveItemConverter.toLabel(type),
            EventPropertyKeys.Count.key() to count
        )
    }

    /**
     * This and the other operation lifecycle events below are public, unlike most events here, and
     * all key the operation type label under OperationType.
     */
    class StartOperationEvent(
        private val type: OperationType
    ): TrackingEvent() {
        override fun eventName(provider: AnalyticsService): String  = "start_operation"
        override fun eventProperties(provider: AnalyticsService): Map<EventProperty, Any> = mapOf(
            EventPropertyKeys.OperationType.key() to type.toLabel(),
        )

    }

    class SuspendOperationEvent(
        private val type: OperationType,
        private val duration: Long
    ): TrackingEvent() {
        override fun eventName(provider: AnalyticsService): String  = "suspend_operation"
        /**
         * Duration is sent as a Long and its unit is whatever the caller measured.
         */
        override fun eventProperties(provider: AnalyticsService): Map<EventProperty, Any> = mapOf(
            EventPropertyKeys.OperationType.key() to type.toLabel(),
            EventPropertyKeys.Duration.key() to duration
        )
    }

    class ResumeOperationEvent(
        private val type: OperationType
    ): TrackingEvent() {
        override fun eventName(provider: AnalyticsService): String  = "resume_operation"
        override fun eventProperties(provider: AnalyticsService): Map<EventProperty, Any> = mapOf(
            EventPropertyKeys.OperationType.key() to type.toLabel(),
        )

    }

    class CancelOperationEvent(
        private val type: OperationType,
        private val duration: Long,
        private val step: String,
        private val stepNumber: Int,
    ): TrackingEvent() {
        override fun eventName(provider: AnalyticsService): String  = "cancel_operation"

        /**
         * Duration stays a Long but stepNumber is turned into a String, so step 3 arrives as "3"
         * while a duration of 1500 arrives as the number 1500.
         */
        override fun eventProperties(provider: AnalyticsService): Map<EventProperty, Any> = mapOf(
            EventPropertyKeys.OperationType.key() to type.toLabel(),
            EventPropertyKeys.Duration.key() to duration,
            EventPropertyKeys.StepName.key() to step,
            EventPropertyKeys.StepNumber.key() to stepNumber.toString(),
        )

    }

    class FinishOperationEvent(
        private val type: OperationType,
        private val duration: Long
    ): TrackingEvent() {
        override fun eventName(provider: AnalyticsService): String  = "finish_operation"
        /**
         * Carries the same two keys as the suspend event, so the two differ only by event name.
         */
        override fun eventProperties(provider: AnalyticsService): Map<EventProperty, Any> = mapOf(
            EventPropertyKeys.OperationType.key() to type.toLabel(),
            EventPropertyKeys.Duration.key() to duration
        )
    }

    class NavigateOperationStepEvent(
        private val type: OperationType,
        private val stepDistance: Int,
    ): TrackingEvent() {
        override fun eventName(provider: AnalyticsService): String  = "navigate_operation_step"

        /**
         * stepDistance is sent as a String, so a distance of 2 becomes "2".
         */
        override fun eventProperties(provider: AnalyticsService): Map<EventProperty, Any> = mapOf(
            EventPropertyKeys.OperationType.key() to type.toLabel(),
            EventPropertyKeys.StepDistance.key() to stepDistance.toString(),
        )

    }

    internal class SelectMainSearchResultEvent(
        private val type: ExtractionDetailsProcess2.ResourceType,
        private val searchCharacterCount: Int,
        private val index: Int,
    ): TrackingEvent() {
        override fun eventName(provider: AnalyticsService): String = "select_main_search_result"
        /**
         * The character count stays an Int while index is converted to a String, so the first
         * result is sent with index "0".
         */
        override fun eventProperties(provider: AnalyticsService): Map<EventProperty, Any>? = mapOf(
            EventPropertyKeys.Type.key() to type.toLabel(),
            EventPropertyKeys.SearchCharacterCount.key() to searchCharacterCount,
            EventPropertyKeys.Index.key() to index.toString()
        )
    }
}
