/*
 * Shows a field's selected values in a one-line row with a dashed border. The text gets a prefix:
 * the route group's suffix or the localized routes word.
 */
package app.model2

import androidx.core.content.ContextCompat
import app.ui.binding.ImageTextRowBinding2
import com.ixrozo.norvano.AutoSizeTextView
import com.ixrozo.norvano.R
import com.ixrozo.norvano.singleOrNull
import com.ixrozo.norvano.withTrailingSpace
import com.ixrozo.norvano.getLocalizedString

class StepsFieldHolder(binding: ImageTextRowBinding2, viewMode: ViewMode, tag: Int?) : FieldViewHolder3(binding.root, viewMode, tag) {

    private val stepsLabel: AutoSizeTextView = binding.textView

    init {
       baseView.background = ContextCompat.getDrawable(binding.root.context, R.drawable.ui_bg_field_dashed_border_2)
        stepsLabel.maxLines = 1
        stepsLabel.setTextColor(ContextCompat.getColor(binding.root.context, R.color.text_field_label_color))
    }

    override fun bindField(field: FieldModel, shouldRefresh: Boolean) {
        super.bindField(field, shouldRefresh)

        val placeholder = field.placeholder ?: getLocalizedString(R.string.hint_select)

        // The group key's suffix is used only when the key is a RouteKey; otherwise the localized
        // routes text takes its place.
        val suffix = ((field.groupKey as? GroupKey.RouteKey)?.suffix ?: getLocalizedString(R.string.routes)).withTrailingSpace()
        val selectedOptions = field.selectedValues
        // When singleOrNull yields an option, an id of -1 shows its bare name and any other id
        // shows suffix plus name. Otherwise, two or more selections show suffix plus the localized
        // multiple, and none leaves the label null.
        val selectedText = selectedOptions.singleOrNull()?.let {
            if (it.id == -1) it.name else suffix + it.name
        } ?: if (selectedOptions.size > 1) suffix + getLocalizedString(R.string.multiple) else null

        stepsLabel.text = selectedText
        // The placeholder hint appears only in FullSize mode.
        stepsLabel.hint = if (viewMode == ViewMode.FullSize) placeholder else null
    }
}
