package app.model2

import app.ui.binding.TwoTextBinding4
import app.ui.setTextViewColorRes
import com.ixrozo.norvano.getLocalizedString
import com.ixrozo.norvano.ViewEffectsUtils

/**
 * Read-only row: the field name as title and its formatted value and unit as description.
 */
class TitleDescriptionViewHolder(binding: TwoTextBinding4, viewMode: FieldViewHolder5.ViewMode) :
    FieldViewHolder5(binding.root, viewMode) {

    private val titleView = binding.firstText
    private val descriptionView = binding.secondText

    override
    fun bind(field: FieldModel, animate: Boolean) {
        // The title is set again on every bind because holders are reused.
        titleView.text = field.fieldName
        // value and unit formatted by a string resource
        descriptionView.text = ViewEffectsUtils.getString(2131951941, field.stringValue, field.unit)
        // falls back to the default color resource when the field has no status color
        descriptionView.setTextViewColorRes(field.statusColor ?: 2131034184)
    }
}
