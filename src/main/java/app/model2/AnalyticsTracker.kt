/*
 * Wraps ErrorLogger so callers can report an operation's lifecycle by calling one method per
 * action, without building TrackingEvent objects themselves. StepTimer holds one instance and
 * supplies the operation type, elapsed time and step details from its current work order. The
 * class itself keeps no state.
 */
package app.model2

import app.analytics2.ErrorLogger
import app.analytics2.TrackingEvent
import app.labels.ListType
import app.labels.toLabel

/**
 * Each method sends exactly one event to ErrorLogger, passing the operation type and the
 * given duration or step data through unchanged.
 */
internal class AnalyticsTracker {

    fun logStepCount(type: OperationType, stepCount: Int) {
        ErrorLogger.track(TrackingEvent.NavigateOperationStepEvent(type, stepCount))
    }

    /**
     * step is the one argument converted before sending: ListType.toLabel() turns it into the
     * label stored on the event, while duration and stepNumber are forwarded as given.
     */
    fun logStepCompleted(type: OperationType, duration: Long, step: ListType, stepNumber: Int) {
        ErrorLogger.track(
            TrackingEvent.CancelOperationEvent(
                type = type,
                duration = duration,
                step = step.toLabel(),
                stepNumber = stepNumber
            )
        )
    }

    fun logStart(type: OperationType) {
        ErrorLogger.track(TrackingEvent.ChangeOperationDateEvent(type))
    }

    fun logPause(type: OperationType, duration: Long) {
        ErrorLogger.track(TrackingEvent.FinishOperationEvent(type, duration))
    }

    fun logResume(type: OperationType) {
        ErrorLogger.track(TrackingEvent.ResumeOperationEvent(type))
    }

    fun logCancel(type: OperationType) {
        ErrorLogger.track(TrackingEvent.StartOperationEvent(type))
    }

    fun logFinish(type: OperationType, duration: Long) {
        ErrorLogger.track(TrackingEvent.SuspendOperationEvent(type, duration))
    }

    fun logSectionOpened(section: OperationSection, operationType: OperationType) {
        ErrorLogger.track(TrackingEvent.ViewOperationExtraEvent(section, operationType))
    }
}
