package app.vessel

/**
 * A presenter that calls the server through its ApiRequest.
 */
abstract class BasePresenter {
    abstract val apiRequest: ApiRequest
}
