/*
 * Shows a single text field and a submit button for integer entry, passing the typed text unparsed
 * to each listener on submit and letting callers flag bad input through showInvalidIntegerError.
 */
package app.ui.form

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.ixrozo.norvano.R
import com.ixrozo.norvano.ResourceUtils
import com.ixrozo.norvano.setGoneWhen

class IntegerInputView(layoutInflater: LayoutInflater, parent: ViewGroup?)
    : PromptFormView<IntegerInputCallbacks.Listener>(layoutInflater, parent), IntegerInputCallbacks {

    override fun bind(title: String, prompt: String) {
        super.bind(title, prompt)

        // The prompt text is reused as the field hint, so the separate prompt view and the two
        // extra buttons are set gone.
        promptView.setGoneWhen(true)
        secondaryButton.setGoneWhen(true)
        tertiaryButton.setGoneWhen(true)

        inputField.hint = prompt
        submitButton.text = ResourceUtils.getString(R.string.submit)
        submitButton.setOnClickListener { view: View ->
            submit(view)
        }
    }

    override fun showInvalidIntegerError() {
        inputField.error = "Invalid input integer"
    }

    private fun submit(view: View) {
        items.forEach { listener: IntegerInputCallbacks.Listener ->
            listener.onSubmit(inputField.text.toString())
        }
    }

}
