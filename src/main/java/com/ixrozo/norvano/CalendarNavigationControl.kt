/*
 * A ConstraintLayout that shows localized weekday headers, a medium-format date title and a paging
 * strip of weeks backed by WeekPagerAdapter. Outside edit mode the pager is built a moment later
 * through post. Any date passed to setCurrentDate before then is parked in pendingDate and becomes
 * the start date. Swipes arrive through onPageSelected and adapter callbacks through
 * onDateChanged. Both feed notifyDateChanged, which refreshes the title and forwards the date to
 * delegate.
 */
package com.ixrozo.norvano

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.ViewPager
import java.text.DateFormatSymbols
import java.util.Date

class CalendarNavigationControl(context: Context, attributeSet: AttributeSet) :
    ConstraintLayout(context, attributeSet), DateListener {

    /**
     * Created on first access, which happens in init, so every view field below comes from the
     * same inflated binding.
     */
    private val binding by lazy(CalendarNavigationBindingInflater(this))
    private val dayTitlesStack: LinearLayout
    private val weekDayNames: List<TextView>
    private val calendarBackground: View
    private val daysPager: InfiniteViewPager
    private val dateText: AutoSizeTextView

    private var adapter: WeekPagerAdapter? = null
    private var pendingDate: Date? = null

    /**
     * Null until the adapter exists, which outside edit mode means until setupPager has run.
     */
    val currentSelectedDate: Date?
        get() = adapter?.getSelectedDate()

    var delegate: DelegateListener? = null

    init {
        dayTitlesStack = binding.tabStrip
        // Order matters: index 0 receives shortWeekdays[1], which is Sunday in
        // java.text.DateFormatSymbols, so the header always starts on Sunday.
        weekDayNames = listOf(
                binding.firstText,
                binding.secondText,
                binding.thirdText,
                binding.fourthText,
                binding.fifthText,
                binding.sixthText,
                binding.seventhText
        )
        calendarBackground = binding.divider
        daysPager = binding.pager
        dateText = binding.title

        formatWeekTitles()

        // Today's date is only a fallback, because a pendingDate set before setupPager runs takes
        // precedence.
        val referenceDate = Date()
        if (!isInEditMode) {
            updateDateText(referenceDate)
            // Kept invisible until setupPager has positioned the pager and fades it in.
            daysPager.alpha = 0f
            post { setupPager(referenceDate) }
        } else {
            // In a layout preview the adapter is built at once, with no deferral, fade or title
            // update.
            adapter = WeekPagerAdapter(context, referenceDate).apply {
                setListener(this@CalendarNavigationControl)
            }
            daysPager.adapter = adapter
        }

        daysPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // Reports the adapter's selected date rather than using position directly.
                adapter?.let { notifyDateChanged(it.getSelectedDate()) }
            }
        })
        daysPager.setOnInfinitePageChangeListener(object : OnInfinitePageChangeListener {
            override fun onInfiniteScrolled() = Unit
            override fun onInfiniteScrolling() = Unit
            override fun onInfiniteScrollStateChanged(state: Int) = Unit
        })
    }

    fun setCurrentDate(date: Date) {
        // Before the adapter exists the date is kept and applied once setupPager runs.
        if (adapter == null) pendingDate = date
        // Without an adapter this call does nothing and syncPagerState returns early.
        adapter?.setReferenceDate(date)
        syncPagerState()
    }

    override fun onDateChanged(newDate: Date) {
        notifyDateChanged(newDate)
    }

    private fun notifyDateChanged(date: Date) {
        updateDateText(date)
        delegate?.onDateSelected(date)
    }

    private fun formatWeekTitles() {
        val symbols = DateFormatSymbols.getInstance()
        val weekdays = symbols.shortWeekdays
        // Any other array size leaves the headers with the layout's own text.
        if (weekdays.size == 8) {
            // shortWeekdays is 1-based, index 0 is empty
            weekDayNames.forEachIndexed { index, textView ->
                textView.text = weekdays.getOrNull(index + 1)
            }
        }
    }

    private fun updateDateText(date: Date) {
        dateText.text = date.formatDateMedium()
    }

    private fun setupPager(initialDate: Date) {
        val startDate = pendingDate ?: initialDate
        adapter = WeekPagerAdapter(context, startDate).apply {
            setListener(this@CalendarNavigationControl)
        }
        daysPager.adapter = adapter
        // Jumps without animation to the adapter's index for startDate.
        daysPager.setCurrentItem(adapter!!.currentIndex(), false)
        if (pendingDate != null) {
            // Cleared so the parked date is used only once; syncPagerState then moves the
            // indicator and tells delegate about the restored date.
            pendingDate = null
            syncPagerState()
        }
        // A second post lets the pager settle on its item before the 250 ms fade-in.
        daysPager.post { daysPager.fadeTo(to = 1f, duration = 250L) }
    }

    /**
     * Shared by setCurrentDate and setupPager so the indicator and the listeners always see the
     * adapter's current selection.
     */
    private fun syncPagerState() {
        adapter?.let {
            daysPager.setCurrentIndicator(it.currentIndex())
            notifyDateChanged(it.getSelectedDate())
        }
    }

    interface DelegateListener {
        fun onDateSelected(date: Date)
    }

    abstract class ChildContainer<T>(context: Context) : ConstraintLayout(context) {
        abstract var child: T?
    }

    /**
     * Holds one WeekDaysView that fills the width and wraps its height.
     */
    class DateChildContainer(
            context: Context,
            startDate: Date, selectIndex: Int
    ) : ChildContainer<WeekDaysView>(context) {

        override var child: WeekDaysView? = null

        init {
            layoutParams = ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT)
            initChild(context, startDate, selectIndex)
        }

        fun initChild(context: Context, date: Date?, selectIndex: Int?) {
            // A null date falls back to now and a null index to 0.
            child = WeekDaysView(context, startDate = date ?: Date(), selectedIndex = selectIndex ?: 0)
            child?.let {
                it.id = View.generateViewId()
                addView(it)
            }
        }
    }
}
