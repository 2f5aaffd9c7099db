package main

/** A page that can be switched into an editing mode and told when editing starts and ends. */
interface EditingCallbacks {
    val editable: Boolean
    fun onEditingStarted(animate: Boolean) {}
    fun onEditingFinished(saved: Boolean, animate: Boolean) {}
}
