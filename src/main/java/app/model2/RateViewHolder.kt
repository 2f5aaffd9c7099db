/*
 * Binds a field's name and string value into a divider-style row. The divider is tinted with the
 * field's status colour and is hidden when the field has no colour.
 */
package app.model2

import app.ui.binding.DividerItemBinding
import com.ixrozo.norvano.setGoneWhen
import theme.ColorResolver

class RateViewHolder(
    binding: DividerItemBinding,
    viewMode: FieldViewHolder5.ViewMode
) : FieldViewHolder5(binding.root, viewMode) {
    private val titleView = binding.titleText
    private val valueView = binding.subtitleText
    private val statusView = binding.divider

    override fun bind(field: FieldModel, animate: Boolean) {
        titleView.text = field.fieldName
        valueView.text = field.stringValue
        statusView.setGoneWhen(field.statusColor == null)
        field.statusColor?.let {
            val list = ColorResolver.colorStateList(it)
            statusView.backgroundTintList = list
        }
    }
}
