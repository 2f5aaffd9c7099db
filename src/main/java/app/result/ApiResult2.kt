package app.result

/**
 * The outcome of a repository call: its value, its failure, or (for flows) whether a request is
 * in progress.
 */
sealed class ApiResult2<out T> {
    class Success<out T>(val value: T) : ApiResult2<T>()
    class Failure(val error: Any?) : ApiResult2<Nothing>()
    class SyncSuccess(val synced: Boolean) : ApiResult2<Nothing>()
}
