/*
 * Binds a picklist row holding a time stored as 24-hour text, showing it in 12-hour form and
 * writing the parsed Date back to the field on every bind.
 */
package app.model2

import app.ui.binding.ImageTextBinding3
import com.ixrozo.norvano.R
import com.ixrozo.norvano.getResourceString
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class TimeFieldHolder(

    binding: ImageTextBinding3,
    viewMode: ViewMode,
    integer: Int?

) : PicklistRowViewHolder(

    binding,
    viewMode,
    integer

) {

    private fun formatTime(time: String): String? {
        val inputFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
        val outputFormat = SimpleDateFormat("hh:mm a", Locale.getDefault())
        return try {
            // For example "14:30" becomes "02:30 PM" in an English locale; text that fails to
            // parse yields null and the label is left empty.
            inputFormat.parse(time)?.let { outputFormat.format(it) }
        } catch (e: Exception) {
            null
        }
    }

    private fun parseTime(time: String): Date? {
        val inputFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
        return try {
            inputFormat.parse(time)
        } catch (e: Exception) {
            null
        }
    }

    override fun bind(field: FieldModel, animate: Boolean) {

        super.bind(field, animate)

        val hint = field.placeholder
            ?: getResourceString(R.string.picker_time_hint)

        with (label) {
            text = formatTime(field.stringValue) ?: ""
            this.hint = if(viewMode==ViewMode.FullSize ) hint else null
        }

        // An unparseable value sets dateValue to null.
        field.dateValue = parseTime(field.stringValue)

    }

    private companion object {
    }
}
