/*
 * A field-list view holder that shows a fixed, localized folders heading, set once at
 * construction; binding a field changes nothing.
 */
package app.model2

import app.ui.binding.SimpleMessageBinding
import com.ixrozo.norvano.R
import com.ixrozo.norvano.ResourceUtils
import com.ixrozo.norvano.getLocalizedString

internal class HeaderHolder(
    binding: SimpleMessageBinding,
) : FieldViewHolder5(binding.root) {

    init {
        binding.messageText.text = getLocalizedString(R.string.folders)
    }

    override fun bind(field: FieldModel, animate: Boolean) = Unit
}
