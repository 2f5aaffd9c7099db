package app.ui.form

import views.MvpView

/** A form screen with a title and a prompt above its input. */
interface PromptView : MvpView {
    fun bind(title: String, prompt: String)
}
