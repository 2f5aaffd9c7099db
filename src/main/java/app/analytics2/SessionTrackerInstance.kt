package app.analytics2

/** The session tracker under the name some callers reach it by. */
val SessionTracker.instance: SessionTracker get() = this
