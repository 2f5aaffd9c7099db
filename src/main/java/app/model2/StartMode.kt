package app.model2

/**
 * Whether an operation starts afresh or resumes a suspended one.
 */
enum class StartMode {
    NewStart,
    Resume
}
