package app.vessel

import network.RequestHandle

/**
 * The request a presenter has running: executing a new one cancels the one before it.
 */
class ApiRequest {
    private var running: RequestHandle? = null

    fun execute(request: RequestHandle?) {
        running?.cancel()
        running = request
    }
}
