package errors

import com.ixrozo.norvano.AppError
import events.AppEvent
import events.EventBus

/**
 * Reports the failed calls of the Retrofit stack the way ApiClient reports its own: as a
 * RequestFailed event.
 */
class ErrorReporter {
    fun report(error: AppError, path: String) {
        EventBus.instance.post(AppEvent.RequestFailed(error, path))
    }
}
