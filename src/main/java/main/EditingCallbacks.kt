package main

import app.main.SearchOverlayFragment

/**
 * A page that can be switched into an editing mode and told when editing starts and ends: the
 * operation screen's edit mode. The page restores what was removed when onEditingFinished's first
 * flag is true, so the host's save flag (Done) is handed on inverted: Done keeps, Complete puts back.
 */
interface EditingCallbacks : SearchOverlayFragment {
    val editable: Boolean
    fun onEditingStarted(animate: Boolean) {}
    fun onEditingFinished(saved: Boolean, animate: Boolean) {}

    override val isReady: Boolean get() = editable
    override fun startEditing(animated: Boolean) = onEditingStarted(animated)
    override fun finishEditing(save: Boolean, animated: Boolean) = onEditingFinished(!save, animated)
}
