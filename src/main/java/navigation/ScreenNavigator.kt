package navigation

/**
 * Moves between the app's screens for presenters that hold no activity.
 */
interface ScreenNavigator {
    fun navigateHome()
    fun navigateBack()
}
