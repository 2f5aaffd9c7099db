/*
 * Top bar for the routing list. It writes a distance summary into one text view and a count into
 * another, through a binding that is inflated on first use.
 */
package com.ixrozo.norvano

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import app.ui.binding.TwoTextBinding5

class RoutingListTopBar(context: Context, attrs: AttributeSet) : ConstraintLayout(context, attrs) {

    private val binding: TwoTextBinding5 by lazy(RoutingListTopBarInflater(this))

    fun bindDistance(travelDistance: Double?, totalDistance: Double, unit: String) {
        val leadingStr = formatNumberWithRounding(totalDistance)
        // A null or negative travelDistance selects the total-only wording. An empty unit drops
        // the templates that carry a unit, and with neither a distance nor a unit the bare rounded
        // total is shown.
        val traveledStr = if (travelDistance != null && travelDistance >= 0) {
            val trailingStr = formatNumberWithRounding(travelDistance)
            if (unit.isNotEmpty()) {
                getLocalizedString(R.string.distance_bar_title_with_unit, 
                    leadingStr,
                    trailingStr,
                    unit
                )
            } else {
                getLocalizedString(R.string.distance_bar_title, leadingStr, trailingStr)
            }
        } else {
            if (unit.isNotEmpty()) {
                getLocalizedString(R.string.distance_bar_title_left_with_unit, leadingStr, unit)
            } else {
                leadingStr
            }
        }
        binding.inputTitle.text = traveledStr
    }

    fun bindCount(left: Int, total: Int) {
        // When left is -1, the plural keyed on total is used instead. For example, left = -1 and
        // total = 3 passes 3 as both the quantity and the format argument.
        val leftStr = if (left == -1) {
            getLocalizedQuantityString(R.plurals.distance_bar_subtitle_left_distance, total, total)
        } else {
            getLocalizedString(R.string.distance_bar_subtitle, left, total)
        }
        binding.inputValue.text = leftStr
    }


}
