/*
 * Shows a field row that, on top of the base holder's binding, writes a volume-range selection
 * into one label. The constructor sets the background and icon tint once by view mode, and each
 * bindField call runs the base binding first, then overrides the label only for VolumeRange
 * fields.
 */
package app.model2

import androidx.core.content.ContextCompat
import app.model2.FieldViewHolder5.ViewMode
import app.barrel3.VolumeRange
import app.ui.binding.ImageTextBinding3
import com.ixrozo.norvano.localizedString

open class FieldViewHolder6 (binding: ImageTextBinding3, viewMode: ViewMode, extra: Int?) : FieldViewHolder3(binding.root,viewMode, extra), FieldRenderer {
    private val binding2 = binding

    init {
        baseView.background = ContextCompat.getDrawable(binding.root.context, 2131165458)
        binding.iconImage.setColorFilter(
            ContextCompat.getColor(
                binding.root.context,
                if (viewMode == ViewMode.FullSize) 2131034186 else 2131034260
            )
        )
    }

    override fun bindField(field: FieldModel, animate: Boolean) {
        super<FieldViewHolder3>.bindField(field, animate)

        val placeholder = field.placeholder ?: localizedString(2131952985)
        if (field is VolumeRange) {
            binding2.labelText.apply {
                // Uses the first selected value's name, else a non-empty stringValue, else empty.
                // For example, label "ml" with no selection and stringValue "250" gives "250 ml".
                text = field.selectedValues.firstOrNull()?.name?.let { volume ->
                    "$volume ${field.label}"
                } ?: field.stringValue.takeIf { it.isNotEmpty() }?.let { amount ->
                    "$amount ${field.label}"
                } ?: ""
                // The placeholder hint shows only in FullSize mode and is cleared in every other
                // mode.
                hint = if (viewMode == ViewMode.FullSize) placeholder else null
            }
        }
    }
}
