package loading

/**
 * A progress indicator that a screen shows while work runs, tied to the screen's start and pause.
 */
interface LoadingIndicator {
    fun show()
    fun hide()
    fun onStart()
    fun onPause()
}
