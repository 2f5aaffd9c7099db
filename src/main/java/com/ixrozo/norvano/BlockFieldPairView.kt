/*
 * Shows one field model as a title and value pair with an edit or refresh icon. bindField fills
 * the labels and sets selectability from the model's edit and refresh flags, and those flags also
 * pick the colour, icon and background. animateFieldChange shrinks the value label, swaps its
 * text, then grows it back. Missing values show as an en dash.
 */
package com.ixrozo.norvano

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import app.ui.binding.HeaderBinding
import app.res.DrawableResolver
import app.model2.FieldModel
import app.model2.FieldType

class BlockFieldPairView : ConstraintLayout {
    enum class IconType {
        Edit,
        Refresh;

        val iconRes: Int
            get() = when (this) {
                Edit -> R.drawable.view_more_edit
                Refresh -> R.drawable.cycle_empty
            }
    }

    private val binding: HeaderBinding by lazy(BlockFieldPairViewBindingInflater(this))
    private val titleLabel: AutoSizeTextView = binding.titleView
    private val valueLabel: AutoSizeTextView = binding.subtitleView
    private val iconView: ImageView = binding.imageView

    /**
     * false hides the icon, and bindField reads this value to choose the background.
     */
    var canSelect: Boolean = true
        set(value) {
            field = value
            iconView.setInvisibleWhen(!value)
        }

    private var iconType: IconType = IconType.Edit
        set(value) {
            field = value
            iconView.setImageDrawable(DrawableResolver.getDrawable(context, value.iconRes))
        }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)  {

    }

    fun animateFieldChange(newField: FieldModel) {
        valueLabel.animate().scaleX(0.01f).scaleY(0.01f).setDuration(250).withEndAction {
            // This tests the view's own id, not the field, so a view whose id is 0 always shows an
            // en dash.
            valueLabel.text = if (id == 0) {
                "\u2013"
            } else {
                formatFieldValue(newField)
            }
            valueLabel.animate().scaleX(1f).scaleY(1f).setDuration(250).start()
        }.start()
    }

    private fun formatFieldValue(fieldModel: FieldModel): CharSequence {
        return when (fieldModel.fieldType) {
            // Date fields show an en dash for a null date. Other types show it for an empty raw
            // string, and show the formatted value otherwise.
            FieldType.DatePicker -> fieldModel.dateValue?.formatDateDefault() ?: "\u2013"
            else -> if (fieldModel.stringValue.isEmpty()) "\u2013" else fieldModel.formattedValue
        }
    }

    /**
     * A null model resets both labels and turns off selection, but leaves the colour, icon type
     * and background as they were.
     */
    fun bindField(fieldModel: FieldModel?) {
        if (fieldModel == null) {
            titleLabel.text = "\u2013"
            valueLabel.text = "\u2013"
            canSelect = false
            return
        }
        titleLabel.text = fieldModel.fieldName
        valueLabel.text = formatFieldValue(fieldModel)
        canSelect = fieldModel.canEdit || fieldModel.canRefresh
        valueLabel.setTextColor(ContextCompat.getColor(context,
            if (fieldModel.canEdit) R.color.blue_menu_drawer_item_background else R.color.mid_and_dark_gray))
        // Editable wins, so a field with both flags gets the edit icon and highlight colour, and a
        // refresh-only field gets the refresh icon in gray.
        iconType = if (fieldModel.canEdit) IconType.Edit else IconType.Refresh
        background = if (canSelect) {
            ContextCompat.getDrawable(context, R.drawable.toolbar_background_accent_transparent)
        } else {
            null
        }
    }
}
