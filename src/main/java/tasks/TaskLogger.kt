/*
 * Formats nanosecond durations as six-character strings rounded to microseconds, milliseconds or
 * seconds, and logs task events at fine level as queue name, padded message and task name.
 */
package tasks

fun formatDuration(duration: Long): String {
    return ("%6s").format(when {// rounds to the nearest unit
        duration <= -999500000 -> ((duration - 500000000) / 1000000000).toString() + " s "//1sec
        duration <= -999500 -> ((duration - 500000) / 1000000).toString() + " ms"//1ms
        // Negative values subtract half a unit because integer division truncates toward zero.
        duration <= 0 -> ((duration - 500) / 1000).toString() + " \u00B5s"//1us
        duration < 999500 -> ((duration + 500) / 1000).toString() + " \u00B5s"
        // For example, 999500 ns gives (999500+500000)/1000000 = 1 ms rather than 1000 µs.
        duration < 999500000 -> ((duration + 500000) / 1000000).toString() + " ms"
        else -> ((duration + 500000000) / 1000000000).toString() + " s "
    })
}

internal fun log(
    task: Task,
    queue: BaseActivity,
    message: String,
) {
    logMessage(task, queue, message)
}

private fun logMessage(task: Task, queue: BaseActivity, message: String) {
    TaskRunner.logger.fine(
        "${queue.queueName()} ${"%-22s".format(message)}: ${task.name}"
    )
}
