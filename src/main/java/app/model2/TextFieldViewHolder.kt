/*
 * Binds a FieldModel to a clearable edit text, writing each edit back into the field and switching
 * between the Normal and Shrunk focus states based on focus and emptiness.
 */
package app.model2

import android.text.Editable
import androidx.core.content.ContextCompat
import app.res.DrawableResolver
import app.ui.binding.EditTextBinding
import com.ixrozo.norvano.App
import com.ixrozo.norvano.ClearableEditText
import com.ixrozo.norvano.getLocalizedString
import com.ixrozo.norvano.ViewEffectsUtils

class TextFieldViewHolder(binding: EditTextBinding, viewMode: FieldViewHolder5.ViewMode, index: Int?) :
    FieldViewHolder3(binding.root, viewMode, index) {

    val editText: ClearableEditText = binding.editText

    init {
        baseView.setBackgroundColor(ContextCompat.getColor(binding.root.context, 2131035400))
        editText.idleDrawable = DrawableResolver.getDrawable(App.instance, 2131165566)

        // Full-size rows allow three lines, compact rows two.
        this.editText.maxLines = if (viewMode == FieldViewHolder5.ViewMode.FullSize) 3 else 2
    }

    /**
     * Set by the owner; runs after each edit, once field.stringValue already holds the new text.
     */
    var textChangeCallback: ((Editable?) -> Unit)? = null

    override
    fun bind(field: FieldModel, animate: Boolean) {
        super.bind(field, animate)

        editText.setUniqueAfterTextChangeListener {
            field.stringValue = it?.toString() ?: ""

            textChangeCallback?.invoke(it)
        }

        // Normal only while unfocused and empty; focus or any text keeps the Shrunk state, and
        // focus changes always animate.
        this.editText.setOnFocusChangeListener { _, hasFocus ->
            setState(if (!hasFocus && field.isEmpty) FocusState.Normal else FocusState.Shrunk, true)
        }
        setState(
            if (!editText.isFocused && field.isEmpty)
                FocusState.Normal
            else
                FocusState.Shrunk,
            animate
        )

        val placeholder = field.placeholder ?: ViewEffectsUtils.getString(2131952981)
        editText.hint = if (viewMode != FieldViewHolder5.ViewMode.FullSize) null else placeholder
        editText.setTextWithoutTrigger(field.stringValue)
        // Moves the cursor to the end of the restored text, e.g. to position 3 after "abc"; empty
        // text leaves it alone.
        var position = editText.text?.length ?: 0
        if (position > 0)
            editText.setSelection(position)
    }
}
