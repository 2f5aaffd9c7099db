package app.listener

/** Told by ListenerRegistry.notifyListeners that the watched state changed. */
fun interface ChangeListener {
    fun onChanged()
}
