package submission

/**
 * The result code an operation screen finishes with; SUCCESS (100) with FETCH_PRODUCT tells the
 * product screen to load the batch again.
 */
enum class SubmissionResult(val code: Int) { SUCCESS(100) }
