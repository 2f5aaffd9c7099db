/*
 * Binds a rounded bubble row whose label shows a field's value, using the unit-inclusive formatted
 * value when the field allows it. The right padding of the label and of the base view's content is
 * set to 28dp when isLockIconHidden is true and to 16dp otherwise.
 */
package app.model2

import android.util.TypedValue
import android.widget.ImageView
import androidx.core.content.ContextCompat
import app.ui.binding.ImageTextRowBinding2
import app.ui.setTextViewColorRes
import com.ixrozo.norvano.App
import com.ixrozo.norvano.AutoSizeTextView
import com.ixrozo.norvano.R
import com.ixrozo.norvano.getResourceString

class StepsRowTaskHolder(
    binding: ImageTextRowBinding2,
    viewMode: ViewMode,
    integer: Int?
) : FieldViewHolder3(

    binding.root,
    viewMode = viewMode,
    collapsedSizeDp = integer

) {

    val label: AutoSizeTextView = binding.textView
    val chevron: ImageView = binding.imageView


    init {
        with(baseView) {
            background = ContextCompat.getDrawable(binding.root.context, R.drawable.bubble_decor_15)
        }

        // Full-size rows allow three lines and show the placeholder hint; compact rows allow two
        // lines and no hint.
        label.maxLines = if(viewMode==ViewMode.FullSize) 3 else 2

    }


    override fun bind(field: FieldModel, animate: Boolean) {
        super.bind(field, animate)
        val placeholder = field.placeholder
            ?: getResourceString(R.string.tap_to_details)

        label.text = if (field.canIncludeUnitInText)
            field.formattedValue else field.stringValue

        // Falls back to dark silver when the field supplies no colour resource.
        val color = field.stringValueColor ?: R.color.vint_dark_silver
        label.setTextViewColorRes(color)

        label.hint = if(viewMode==ViewMode.FullSize) placeholder else null


        // Without resources the dp values are used as raw pixels
        val px = if (isLockIconHidden) {
            App.appContext.resources?.let { r ->
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    28f,
                    r.displayMetrics
                ).toInt()
            } ?: 28
        } else
        {
            App.appContext.resources?.let { r ->
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    16f,
                    r.displayMetrics
                ).toInt()
            } ?: 16
        }
        label.setPadding(
            label.paddingLeft,
            label.paddingTop,
            px,
            label.paddingBottom
        )
        // The same right padding goes on the base view's content, with its other three sides kept.
        baseView.contentView().setPadding(
            baseView.contentView().paddingLeft,
            baseView.contentView().paddingTop,
            px,
            baseView.contentView().paddingBottom,
        )

    }
}
