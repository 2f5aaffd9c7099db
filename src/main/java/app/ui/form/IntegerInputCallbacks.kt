package app.ui.form

import views.ItemSet

/** A prompt form that takes a whole number and hands the typed text to its listeners. */
interface IntegerInputCallbacks : PromptView, ItemSet<IntegerInputCallbacks.Listener> {

    fun showInvalidIntegerError()

    interface Listener {
        fun onSubmit(text: String)
    }
}
