/*
 * Binds a date form field into a picklist-style row: the date is shown in medium format, a hint
 * appears only in full-size mode, and the chevron's tint depends on whether the field is empty.
 */
package app.model2

import app.model2.FieldViewHolder5.ViewMode
import app.ui.binding.ImageTextBinding3
import app.ui.tintImage
import com.ixrozo.norvano.R
import com.ixrozo.norvano.ResourceUtils
import com.ixrozo.norvano.formatDateMedium
import com.ixrozo.norvano.getLocalizedString

class DateFieldView(binding:ImageTextBinding3, viewMode:ViewMode, id:Int?) : PicklistRowViewHolder(binding, viewMode, id) {

    override fun bind(field: FieldModel, animate:Boolean) {
        super.bind(field, animate)
        // A field with no placeholder falls back to the localized select-date text.
        val hintText = field.placeholder ?: ResourceUtils.getLocalizedString(R.string.select_date)
        // The chevron is middle gray only for an empty field; otherwise the fixed resource id
        // given here is used.
        val chevronColorId = if (field.isEmpty) R.color.middle_gray else 2131034259
        chevron.let { word ->
            word.setImageResource(R.drawable.chevron)
            word.tintImage(chevronColorId)
        }

        label.let { text ->
            text.text = field.dateValue?.formatDateMedium()
            // In any mode other than FullSize the hint is cleared, so an empty date shows nothing.
            text.hint = if (viewMode == ViewMode.FullSize) hintText else null
        }


    }



}
