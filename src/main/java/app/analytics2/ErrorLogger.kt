package app.analytics2

/**
 * The app's one event dispatcher: events and session properties tracked anywhere go to the
 * analytics services added to it.
 */
object ErrorLogger : EventDispatcher()
