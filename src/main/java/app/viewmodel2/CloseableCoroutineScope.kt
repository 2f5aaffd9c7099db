package app.viewmodel2

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlin.coroutines.CoroutineContext

/**
 * Coroutine scope bound to the lifetime of some other object. Closing it via [close]
 * cancels the [coroutineContext] of the scope.
 */
internal class CloseableCoroutineScope(
    override val coroutineContext: CoroutineContext
) : AutoCloseable, CoroutineScope {
    /**
     * Lets owners release this scope through the AutoCloseable contract, such as use blocks.
     */
    override fun close() {
        coroutineContext.f()
    }
}
