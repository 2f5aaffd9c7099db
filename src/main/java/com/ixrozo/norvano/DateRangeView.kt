package com.ixrozo.norvano

import android.content.Context
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import app.ui.binding.StatsBinding
import app.model2.ProductFieldPair

class DateRangeView(context: Context): ConstraintLayout(context) {

    /**
     * attachToParent is true, so the stats layout becomes this view's child.
     */
    private val binding: StatsBinding by lazy { StatsBinding.inflate(LayoutInflater.from(this.context), this, true) }

    /**
     * If either [ProductFieldPair] is null the default string value will be set
     */
    fun bindRange(start: ProductFieldPair?, end: ProductFieldPair?) {

        binding.apply {

            // A null pair or a null member falls back to the default string on its own,
            // independently of the other three texts.
            titleText.text     = start?.field ?: getString(R.string.txt_not_available)
            subtitleText.text  = start?.value ?: getString(R.string.txt_not_available)
            valueText.text     = end?.field   ?: getString(R.string.txt_not_available)
            captionText.text   = end?.value   ?: getString(R.string.txt_not_available)
        }
    }
}

// The stats layout's texts under the names this view gives them: start field and value, end field and value.
private val StatsBinding.titleText get() = viewStatsTitle
private val StatsBinding.subtitleText get() = viewStatsTitlePrev
private val StatsBinding.valueText get() = viewStatsTitleRight
private val StatsBinding.captionText get() = viewStatsTitleRightPrev
