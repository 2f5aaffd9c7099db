/*
 * Binds a two-line row with the field's name as title and its formatted value below, coloured with
 * the field's colour resource or grey when it has none.
 */
package app.model2

import android.widget.TextView
import app.ui.binding.TitleSubtitleBinding
import app.ui.setTextViewColorRes
import com.ixrozo.norvano.AutoSizeTextView
import com.ixrozo.norvano.R

class TitleValueHolder(
    binding: TitleSubtitleBinding
) : FieldViewHolder5(binding.root) {
    private val titleView: TextView = binding.title
    private val valueView: AutoSizeTextView = binding.subtitle
    override fun bind(field: FieldModel, animate: Boolean) {
        titleView.text = field.fieldName
        valueView.text = field.formattedValue
        val textColor = field.stringValueColor ?: R.color.vint_grey
        valueView.setTextViewColorRes(textColor)
    }
}
