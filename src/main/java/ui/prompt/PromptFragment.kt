/*
 * Shows a titled prompt in a fragment. newInstance stores the title and prompt in the arguments
 * bundle, and onCreateView builds the view, attaches it to the presenter and passes both strings
 * on.
 */
package ui.prompt

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import dialog.AlertInputView
import ui.base.BasePresenterFragment

class PromptFragment : BasePresenterFragment<AlertInputView.Callbacks, AlertInputView>() {
    /**
     * Because this is lazy, createPresenter returns the same instance on every call.
     */
    private val viewModel: AlertInputView by lazy { compositionRoot().createAlertInputView() }

    /**
     * Missing arguments or keys fall back to an empty string.
     */
    private val title by lazy { arguments?.getString(KEY_TITLE) ?: "" }
    private val prompt by lazy { arguments?.getString(KEY_PROMPT) ?: "" }

    override fun createPresenter(): AlertInputView = viewModel

    companion object {
        private const val KEY_TITLE = "KEY_TITLE"
        private const val KEY_PROMPT = "KEY_PROMPT"

        fun newInstance(title: String, prompt: String) = PromptFragment().apply {
            arguments = Bundle().apply {
                putString(KEY_TITLE, title)
                putString(KEY_PROMPT, prompt)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = viewFactory().createView(container)
        val presenter = createPresenter()
        presenter.attachView(view)
        // The strings are set after attachView, once the presenter has its view.
        presenter.setTitleAndPrompt(title, prompt)
        return view.rootView
    }
}
