/*
 * Shows a form field's selected search result as one line of label text, with a right arrow when
 * the field can be edited. updateAlert runs the base class first, then sets the hint, text, text
 * colour and end icon from the field.
 */
package app.model2

import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import app.model2.FieldViewHolder5.ViewMode
import app.ui.binding.AutoSizeTextBinding
import com.ixrozo.norvano.App
import com.ixrozo.norvano.AutoSizeTextView
import com.ixrozo.norvano.R
import com.ixrozo.norvano.getLocalizedString
import com.ixrozo.norvano.getTintedDrawable
import com.ixrozo.norvano.ResourceUtils
import com.ixrozo.norvano.getAppContext

class FieldLabelViewHolder(binding: AutoSizeTextBinding, viewMode: ViewMode, requestCode: Int?) :
    FieldViewHolder3(binding.root, viewMode, requestCode) {

    private val label: AutoSizeTextView = binding.titleText
    /**
     * The arrow is tinted with the icon colour in full size mode and with the subtext colour
     * otherwise.
     */
    private val endIcon: Drawable = R.drawable.ic_keyboard_arrow_right_white_24dp.getTintedDrawable(if (viewMode == ViewMode.FullSize) R.color.iconActive else R.color.subtextActive)

    init {
        baseView.setBackgroundColor(ContextCompat.getColor(binding.root.context, R.color.background))
    }

    override fun updateAlert(field: FieldModel, focused: Boolean) {
        super.updateAlert(field, focused)
        val hint = field.placeholder ?: ResourceUtils.getString(R.string.standard_select)
        // Only full size mode shows a hint: the field's placeholder, or the standard select text
        // when there is none.
        label.hint = if (viewMode == ViewMode.FullSize) hint else null
        label.text = field.searchResult?.name

        // A result with id -1 gets the secondary colour; any other result, or none, gets the
        // primary colour.
        val textColor = if (field.searchResult?.id == -1) R.color.textSecondaryActive else R.color.textPrimaryActive
        label.setTextColor(ContextCompat.getColor(App.getAppContext(), textColor))
        // A canEdit of false or null removes the arrow.
        label.setCompoundDrawablesWithIntrinsicBounds(
            null, null, if (field.canEdit == true) endIcon else null, null
        )
    }
}
