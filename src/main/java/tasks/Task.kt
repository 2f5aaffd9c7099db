package tasks

/**
 * A named unit of work that can be assigned to a single queue.
 * @param name The name of the task which is printed in logging.
 * @param cancelable Whether the task may be cancelled.
 */
abstract class Task(val name: String,
                    val cancelable: Boolean = true) {
    var queue: BaseActivity? = null
        private set
    internal var nextExecuteNanoTime: Long = -1
    abstract fun runOnce(): Long
    override fun toString(): String {
        return name
    }

    // a task may belong to only one queue
    fun assignToQueue(queue: BaseActivity) {
        val existing = this.queue
        // The queue is compared by identity, so reassigning the same queue is a no-op. A different
        // queue throws, and the queue is never cleared here.
        if (existing !== queue) {
            if (existing != null) {
                throw IllegalStateException("task is in multiple queues")
            }
            this.queue = queue
        }
    }
}
