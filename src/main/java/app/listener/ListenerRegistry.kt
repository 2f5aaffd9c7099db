/*
 * Keeps change listeners in insertion order and notifies them newest first.
 */
package app.listener

class ListenerRegistry {

    private val listeners: MutableList<ChangeListener> = ArrayList()

    fun addListener(listener: ChangeListener) {
        listeners.add(listener)
    }

    fun notifyListeners() {
        // Walking backwards means a listener removing itself during onChanged causes no other
        // listener to be skipped.
        for (step in listeners.size - 1 downTo 0) {
            listeners[step].onChanged()
        }
    }

    fun removeListener(listener: ChangeListener) {
        listeners.remove(listener)
    }
}
