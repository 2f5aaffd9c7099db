/*
 * Binds a field model into a checkbox row, applying an optional fixed row height and text colour.
 */
package app.model2

import app.ui.binding.CheckBoxRowBinding
import app.ui.setTextViewColorRes
import com.ixrozo.norvano.R

class SelectionViewHolder(
    private val binding: CheckBoxRowBinding, height: Int?, textColorRes: Int?,
) :

    FieldViewHolder5(binding.root) {

    /**
     * A null colour falls back to nomadblue.
     */
    private val textColorRes: Int = textColorRes ?: R.color.nomadblue

    init {
        height?.let {
            itemView.layoutParams.height = it
        }
    }

    override fun bind(field: FieldModel, animate: Boolean) {
        binding.label.apply {
            text = field.fieldName
            textSize = field.fieldNameTextSize
            this.setTextViewColorRes(textColorRes)
        }

        // Checked only when stringValue is exactly "true"; any other text leaves the box
        // unchecked.
        binding.input.isChecked = field.stringValue == "true"
    }

}
