/*
 * Form item fixed to full-size mode that inflates the icon-and-text field layout and wraps each
 * view in a BigIconViewHolder through its generated binding.
 */
package app.model2

import android.view.View
import app.form.ModeFormItem
import app.ui.binding.ImageTextItemBinding
import com.ixrozo.norvano.R

class BigIconCellItem(model: FieldModel) : ModeFormItem(model, FieldViewHolder5.ViewMode.FullSize) {
    override val type: Int
        get() = R.id.field_value

    override val layoutRes: Int
        get() = R.layout.field_icon_text


    override fun getViewHolder(v: View): BigIconViewHolder {
        val binding = ImageTextItemBinding.bind(v)
        return BigIconViewHolder(binding)
    }
}
