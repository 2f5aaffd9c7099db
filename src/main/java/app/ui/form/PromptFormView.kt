/*
 * Provides a base form screen that inflates one layout and gives subclasses typed access to its
 * title, prompt, input field and three buttons. Each view is looked up lazily on first use, and
 * bind fills in only the title and prompt, leaving the field and buttons to subclasses.
 */
package app.ui.form

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton

import com.ixrozo.norvano.AutoSizeTextView
import com.ixrozo.norvano.ClearableEditText
import com.ixrozo.norvano.R

import views.ItemSetView

abstract class PromptFormView<LISTENER>(layoutInflater: LayoutInflater, parent: ViewGroup?)
    : ItemSetView<LISTENER>(layoutInflater, parent), PromptView {

    /**
     * attachToRoot is false, so adding this view to the parent is left to the caller.
     */
    override val rootView: View = layoutInflater.inflate(R.layout.screen_form_integer, parent, false)

    protected val titleView: AutoSizeTextView by lazy {
        // The cast runs on first access, so an id that maps to a different widget type fails then
        // with a ClassCastException.
        findView(R.id.title) as AutoSizeTextView
    }

    protected val promptView: TextView by lazy {
        findView(R.id.prompt) as TextView
    }

    protected val inputField: ClearableEditText by lazy {
        findView(R.id.text_field) as ClearableEditText
    }

    protected val submitButton: AppCompatButton by lazy {
        findView(R.id.submit_button) as AppCompatButton
    }

    protected val secondaryButton: AppCompatButton by lazy {
        findView(R.id.secondary_button) as AppCompatButton
    }

    protected val tertiaryButton: AppCompatButton by lazy {
        findView(R.id.tertiary_button) as AppCompatButton
    }

    override fun bind(title: String, prompt: String) {
        titleView.text = title
        promptView.text = prompt
    }

}
