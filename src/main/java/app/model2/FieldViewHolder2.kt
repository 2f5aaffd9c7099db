/*
 * Binds a FieldModel into a row of value text and a title, choosing the title from the field's
 * group key.
 */
package app.model2

import android.widget.TextView
import androidx.core.content.ContextCompat
import app.ui.binding.LinearTextBinding
import com.ixrozo.norvano.App
import com.ixrozo.norvano.AutoSizeTextView
import com.ixrozo.norvano.R
import com.ixrozo.norvano.ResourceUtils

class FieldViewHolder2(binding: LinearTextBinding): FieldViewHolder5(binding.root) {
    private val label: AutoSizeTextView = binding.textView
    private val title: TextView = binding.descriptionView

    override fun bind(field: FieldModel, animate: Boolean) {
        // Falls back to the shared tap-to-set prompt when the field has no placeholder.
        val hint = field.placeholder ?: ResourceUtils.getString(R.string.product_tap_to_set_value)
        val summary: CharSequence = field.stringValue
        // Text containing a hyphen anywhere, such as "3-1", shows in the primary colour; all other
        // text, including empty text that leaves the hint visible, shows in report_green.
        val valueColor = when {
            summary.contains("-") -> R.color.content_color_primary
            else -> R.color.report_green
        }
        label.setTextColor(ContextCompat.getColor(App.compositionRoot,valueColor))
        label.text = summary
        label.hint = hint
        title.text = when (field.groupKey) {
            is GroupKey.SourceKey -> ResourceUtils.getString(R.string.product_field_current_style_batch)
            is GroupKey.Destination -> ResourceUtils.getString(R.string.product_field_new_style_batch)
            else -> ResourceUtils.getString(R.string.product_field_style_batch)
        }
    }
}
