package app.loadup

/**
 * How an operation screen is left: finished, or suspended to be resumed later.
 */
enum class ExitAction {
    Finish,
    Suspend
}
