package app.model2

import java.util.concurrent.Callable

/**
 * The task body of a DeferredResult: it computes nothing, the result is set by complete().
 */
class EmptyCallable : Callable<Any?> {
    override fun call(): Any? = null
}
