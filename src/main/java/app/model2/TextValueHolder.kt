/*
 * Binds a single text row showing the field's value followed on the same line by the calculated
 * pre-dip volume in grey brackets, with the dip label as the default hint.
 */
package app.model2

import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import androidx.core.content.ContextCompat
import app.ui.binding.ImageTextBinding4
import com.ixrozo.norvano.App
import com.ixrozo.norvano.R
import com.ixrozo.norvano.appendIfNotEmpty
import com.ixrozo.norvano.appendSpannedText
import com.ixrozo.norvano.getResourceString
import com.ixrozo.norvano.withLeadingSpace

class TextValueHolder(
    private val binding: ImageTextBinding4,
) : FieldViewHolder5(binding.root) {

    override fun bind(field: FieldModel, animate: Boolean) {
        val isEmpty = field.stringValue.isEmpty()
        val placeholder = field.placeholder
            ?: getResourceString(R.string.com_dip_label)

        val displayValue = SpannableStringBuilder()
            .append(field.stringValue)
            .apply {
                // Nothing is appended when there are no calculated results, no pre volume, or the
                // field's own value is empty, so an empty row shows only its hint.
                field.calculatedDipResults?.let {
                    val value = it.pre.volume?.appendIfNotEmpty(
                        it.unit?.withLeadingSpace()
                    ) ?: ""
                    if (value.isNotEmpty() && !isEmpty) {
                        appendSpannedText(
                            " ($value)",
                            ForegroundColorSpan(ContextCompat.getColor(App.appContext, R.color.vint_secondary_text))
                        )
                    }
                }
            }
        with(binding.textView) {
            hint = placeholder
            text = displayValue
        }
    }
}
