/*
 * Holds a single result and runs callbacks whether they are registered before or after the result
 * arrives, guarding its state with the object's own lock.
 */
package app.model2

import java.util.concurrent.FutureTask

class DeferredResult : FutureTask<Any?>(EmptyCallable()) {

    private var completed = false
    private var result: Any? = null
    private var callbacks: MutableList<(Any?) -> Unit> = mutableListOf()

    fun complete(value: Any?) {
        synchronized(this) {
            completed = true
            result = value
            this.callbacks.forEach { it(this.result) }
            // Clearing the list means each callback runs once, even if complete is called again.
            this.callbacks = mutableListOf()
        }
    }

    fun whenComplete(block: (Any?) -> Unit) {
        synchronized(this) {
            if (completed) block(result)
            else this.callbacks.add(block)
        }
    }
}
