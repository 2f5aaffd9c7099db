package main

import app.main.SearchOverlayFragment

/** A page that can be switched into an editing mode and told when editing starts and ends: the operation screen's edit mode. */
interface EditingCallbacks : SearchOverlayFragment {
    val editable: Boolean
    fun onEditingStarted(animate: Boolean) {}
    fun onEditingFinished(saved: Boolean, animate: Boolean) {}

    override val isReady: Boolean get() = editable
    override fun startEditing(animated: Boolean) = onEditingStarted(animated)
    override fun finishEditing(save: Boolean, animated: Boolean) = onEditingFinished(save, animated)
}
