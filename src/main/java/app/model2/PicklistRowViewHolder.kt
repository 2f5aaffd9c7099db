/*
 * A dropdown-style field row that shows the name of the first selected value beside a chevron. The
 * init block sets the dropdown background and tints the chevron by view mode. bind runs the
 * FieldViewHolder3 bind first, then fills the label and hint.
 */
package app.model2

import android.widget.ImageView
import androidx.core.content.ContextCompat
import app.model2.FieldViewHolder5.ViewMode
import app.ui.binding.ImageTextBinding3
import com.ixrozo.norvano.AutoSizeTextView
import com.ixrozo.norvano.R
import com.ixrozo.norvano.ResourceUtils
import com.ixrozo.norvano.setGoneWhen

open class PicklistRowViewHolder(
    binding: ImageTextBinding3,
    viewMode: ViewMode,
    absoluteHeight: Int?,
) : FieldViewHolder3(
    binding.root,
    viewMode,
    absoluteHeight
), FieldRenderer {
    protected val label: AutoSizeTextView = binding.labelText
    protected val chevron: ImageView = binding.iconImage

    init {
        baseView.background = ContextCompat.getDrawable(binding.root.context, R.drawable.dropdown_selectable_background)
        // FullSize rows get the dropdown tint; every other view mode uses the hint text colour.
        chevron.setColorFilter(
            ContextCompat.getColor(
                binding.root.context,
                if (viewMode == ViewMode.FullSize) R.color.dropdownTint else R.color.hintTextColor
            )
        )
    }

    override fun bind(field: FieldModel, animate: Boolean) {
        super<FieldViewHolder3>.bind(field, animate)

        // Falls back to the localized select string when the field has no placeholder.
        val placeHolder = field.placeholder ?: ResourceUtils.getString(R.string.select)
        val selected = field.selectedValues.firstOrNull()

        // With nothing selected the text is null, so the hint shows in FullSize and the label
        // stays blank otherwise.
        label.text = selected?.name
        label.hint = if (viewMode == ViewMode.FullSize) placeHolder else null

        // The chevron disappears whenever the inherited isLockIconHidden flag is true.
        chevron.setGoneWhen(isLockIconHidden)
    }
}
