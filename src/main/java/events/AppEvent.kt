package events

import com.ixrozo.norvano.AppError

/**
 * Events that ApiClient posts on the EventBus.
 */
sealed class AppEvent {
    /** The session was cleared, after a 401 or a logout. */
    object LoggedOut : AppEvent()

    /** A request failed; description names the request with the auth token masked. */
    class RequestFailed(val error: AppError, val description: String) : AppEvent()
}
