package events

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Delivers each posted event to the subscribers, on the posting thread.
 */
class EventBus {
    private val subscribers = CopyOnWriteArrayList<(AppEvent) -> Unit>()

    fun subscribe(subscriber: (AppEvent) -> Unit) {
        subscribers.add(subscriber)
    }

    fun post(event: AppEvent) {
        subscribers.forEach { it(event) }
    }

    companion object {
        val instance = EventBus()
    }
}
