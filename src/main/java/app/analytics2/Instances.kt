package app.analytics2

/** The error logger under the name some callers reach it by. */
val ErrorLogger.instance: ErrorLogger get() = this
