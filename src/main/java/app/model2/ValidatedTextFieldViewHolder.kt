/*
 * Like the plain text holder but for e-mail input: each edit is trimmed, stored in the field and
 * recolored by whether it passes isValidEmail. bind sets the initial color from the stored value.
 */
package app.model2

import android.text.Editable
import androidx.core.content.ContextCompat
import app.res.DrawableResolver
import app.ui.binding.EditTextBinding
import app.ui.setTextViewColorRes
import com.ixrozo.norvano.App
import com.ixrozo.norvano.ClearableEditText
import com.ixrozo.norvano.ViewEffectsUtils
import com.ixrozo.norvano.isValidEmail

class ValidatedTextFieldViewHolder(binding: EditTextBinding, viewMode: FieldViewHolder5.ViewMode, index: Int?) :
    FieldViewHolder3(binding.root, viewMode, index) {

    val editText: ClearableEditText = binding.editText

    init {
        baseView.setBackgroundColor(ContextCompat.getColor(binding.root.context, 2131035400))
        editText.idleDrawable = DrawableResolver.getDrawable(App.instance, 2131165566)

        editText.maxLines = if (viewMode == FieldViewHolder5.ViewMode.FullSize) 3 else 2
    }

    var textChangeCallback: ((Editable?) -> Unit)? = null

    override
    fun bind(field: FieldModel, animate: Boolean) {
        super.bind(field, animate)

        editText.setUniqueAfterTextChangeListener {
            val s = it?.toString()?.trim() ?: ""
            field.stringValue = s
            // valid e-mail color resource, otherwise warning color resource
            val color = if (s.isValidEmail) 2131035383 else 2131034240
            editText.setTextViewColorRes(color)
            textChangeCallback?.invoke(it)
        }

        // Colors the text from the value already stored, so a rebound row shows its validity
        // before any new typing.
        val start = if (field.stringValue.isValidEmail) 2131035383 else 2131034240
        editText.setTextViewColorRes(start)


        // Normal only while unfocused and empty; otherwise Shrunk, animated on each focus change.
        editText.setOnFocusChangeListener { _, hasFocus ->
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
        // The hint is shown only in FullSize mode; compact rows get no hint even when the field
        // has a placeholder.
        editText.hint = if (viewMode != FieldViewHolder5.ViewMode.FullSize) null else placeholder
        editText.setTextWithoutTrigger(field.stringValue)
        var position = editText.text?.length ?: 0
        if (position > 0)
            editText.setSelection(position)
    }
}
