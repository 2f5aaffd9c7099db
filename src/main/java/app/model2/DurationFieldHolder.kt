/*
 * Shows a field's stored minutes as a formatted duration in a picklist row, with the placeholder
 * hint shown only in full-size mode.
 */
package app.model2

import app.ui.binding.ImageTextBinding3
import com.ixrozo.norvano.DateFormats
import com.ixrozo.norvano.R
import com.ixrozo.norvano.getLocalizedString

class DurationFieldHolder(binding: ImageTextBinding3, viewMode: ViewMode, tag: Int?) : PicklistRowViewHolder(binding, viewMode, tag) {

    override fun bindField(field: FieldModel, shouldRefresh: Boolean) {
        super.bindField(field, shouldRefresh)

        val placeholder = field.placeholder ?: getLocalizedString(R.string.hint_time)

        // The value holds minutes, so "90" becomes 5,400,000 ms before formatting; text that is
        // not a number leaves the label empty.
        label.text = field.stringValue?.toLongOrNull()?.let { minutes ->
            DateFormats.formatDuration(minutes * 60 * 1000)
        }
        label.hint = if (viewMode == ViewMode.FullSize) placeholder else null
    }
}
