package app.main

import network.RequestHandle

/**
 * A tab page that loads its data from the server: loaded once it is first shown, refreshed on
 * request, with its running request kept so it can be dropped.
 */
interface RefreshableContract {
    fun setFirstTime(isFirstTime: Boolean)
    fun isFirstTime(): Boolean
    fun setCallbacks(callbacks: RequestHandle?)
    fun getCallbacks(): RequestHandle?

    /** Cancels the running request, so its result no longer reaches the page. */
    fun detachCallbacks() {
        getCallbacks()?.cancel()
        setCallbacks(null)
    }

    fun onRefresh(ignoreFirstRefresh: Boolean)
}
