/*
 * Shows one week-day label with a highlight whose visibility reflects either today or the
 * selection, whichever of the two calls ran last.
 */
package com.ixrozo.norvano

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import app.ui.binding.DividerTextBinding

/**
 * Week day item
 * - a value text
 * - a selection highlight
 */
class WeekDaysPageChildItem(context: Context, attrs: AttributeSet?): ConstraintLayout(context, attrs) {


    private val binding: DividerTextBinding by lazy { DividerTextBinding.inflate(LayoutInflater.from(context), this) }

    private val highlightView = binding.divider

    private val valueView = binding.labelText

    fun updateDay(dayName: String, isToday: Boolean, viewingToday: Boolean) {

        valueView.text = dayName

        // viewingToday sets only the text colour and typeface, while isToday sets only the
        // highlight.
        valueView.setTextColor(ContextCompat.getColor(context, if (viewingToday) R.color.primary_text else R.color.secondary_icon))

        // The editor preview skips the typeface helpers and keeps the default typeface.
        if (!isInEditMode)
            valueView.typeface = if (viewingToday) DialogHelper.secondaryTypeface() else DialogHelper.primaryTypeface()

        // setSelectionState writes the same highlight view, so a later selection change overrides
        // this.
        highlightView.setInvisibleWhen(!isToday)
    }

    fun setSelectionState(isSelected: Boolean) {

        highlightView.setInvisibleWhen(!isSelected)
    }
}
