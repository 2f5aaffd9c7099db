/*
 * Shows one week as seven day cells, Sunday first, starting at startDate. Each cell is labelled
 * with its day of the month and flagged as selected and as today. A tap goes through selectDay,
 * which moves the highlight and notifies delegate only when the day actually changes.
 * setSelectedDay lets an owner move the highlight without any notification. The dates are laid out
 * by updateDays, called from init.
 */
package com.ixrozo.norvano

import android.content.Context
import android.text.format.DateUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import app.ui.binding.WeekDaysPageBinding
import java.util.Calendar
import java.util.Date

class WeekDaysView(context: Context, private var startDate: Date, private var selectedIndex: Int) : ConstraintLayout(context) {
    /**
     * This is a scratch calendar; updateDays resets it to startDate before stepping through the
     * week.
     */
    private val calendar: Calendar = Calendar.getInstance()
    /**
     * The first access, inside init, inflates the layout into this view.
     */
    private val binding: WeekDaysPageBinding by lazy {
        WeekDaysPageBinding.inflateInto(LayoutInflater.from(context), this)
    }

    interface OnDaySelectedListener {
        fun onDaySelected(day: Int)
    }
    init {
        // Converts 30dp to pixels for the row height; for example, 90 px at a density of 3.
        val height: Int = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30f, context.resources.displayMetrics).toInt()
        layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            height
        )

        val children = listOf(
            binding.sunday,
            binding.monday,
            binding.tuesday,
            binding.wednesday,
            binding.thursday,
            binding.friday,
            binding.saturday
        )
        // The index matches getDayView's 0..6 numbering, so a tap on sunday selects day 0.
        children.forEachIndexed { index, child ->
            child.setOnClickListener { onDayClicked(index, it) }
        }
        updateDays()
    }

    /**
     * delegate starts as null, and nothing is notified until an owner sets it.
     */
    internal var delegate: OnDaySelectedListener? = null

    private fun onDayClicked(index: Int, view: View?) {
        selectDay(index)
    }

    /**
     * Tapping the already-selected day does nothing, so delegate hears only real changes.
     */
    private fun selectDay(day: Int) {
        if (selectedIndex != day) {
            setSelectedDay(day)
            delegate?.onDaySelected(day)
        }
    }

    /**
     * Days outside 0..6 map to null, so the callers' ?. calls skip them silently.
     */
    private fun getDayView(day: Int): WeekDaysPageChildItem? {
        return when (day) {
            0 -> binding.sunday
            1 -> binding.monday
            2 -> binding.tuesday
            3 -> binding.wednesday
            4 -> binding.thursday
            5 -> binding.friday
            6 -> binding.saturday
            else -> null
        }
    }

    private fun updateDays() {
        calendar.setTime(startDate)
        val children = listOf(
            binding.sunday,
            binding.monday,
            binding.tuesday,
            binding.wednesday,
            binding.thursday,
            binding.friday,
            binding.saturday
        )
        // Fills the cells in order and advances the calendar one day per cell. A week starting on
        // the 30th of a 31-day month is labelled 30, 31, 1, 2, 3, 4, 5. Today is never flagged in
        // the layout editor preview.
        children.forEachIndexed { index, _ ->
            getDayView(index)?.updateDay(
                calendar.get(Calendar.DAY_OF_MONTH).toString(),
                index == selectedIndex,
                !this.isInEditMode &&
                        DateUtils.isToday(calendar.time.time)
            )
            calendar.add(Calendar.DAY_OF_YEAR, 1)
        }
    }

    /**
     * Moves the highlight without notifying delegate. An out-of-range old or new index only skips
     * that cell, but selectedIndex still takes the new value.
     */
    fun setSelectedDay(day: Int) {
        if (selectedIndex != day) {
            getDayView(selectedIndex)?.setSelectionState(false)
            getDayView(day)?.setSelectionState(true)
            selectedIndex = day
        }
    }
}
