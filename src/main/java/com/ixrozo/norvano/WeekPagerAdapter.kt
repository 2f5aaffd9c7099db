/*
 * Pages through weeks on top of PagerBase. Each page item is the Date of a week's Sunday, and
 * offset holds the selected weekday (0..6), shared by every page. setReferenceDate splits a date
 * into its week start and offset, and getSelectedDate and getDateForPage add offset back. A tap on
 * any page's WeekDaysView reaches onDaySelected, which updates offset, pushes the highlight to
 * pages 0 and 2, and reports the new date to the listener.
 */
package com.ixrozo.norvano

import android.content.Context
import android.view.ViewGroup
import java.util.Calendar
import java.util.Date

class WeekPagerAdapter(private val context: Context, selectedDate: Date) : PagerBase(selectedDate),
    WeekDaysView.OnDaySelectedListener {

    private var listener: DateListener? = null
    /**
     * This scratch calendar is shared by every date method; each method sets its time first, so
     * calls do not depend on each other.
     */
    private val calendar: Calendar = Calendar.getInstance()
    private var offset = 0

    init {
        this.setReferenceDate(selectedDate)
    }

    /**
     * setSelectedDay does not notify, so this cannot loop back into onDaySelected.
     */
    private fun syncPagerState() {
        (pageViewAt(0) as WeekDaysView?)?.setSelectedDay(offset)
        (pageViewAt(2) as WeekDaysView?)?.setSelectedDay(offset)
    }

    override fun createItemIndicator(item: Any): CalendarNavigationControl.ChildContainer<*> {
        return createPage(item as Date)
    }

    fun setReferenceDate(newDate: Date) {
        this.calendar.time = newDate
        // Calendar.SUNDAY is 1, so a Sunday gives offset 0 and a Saturday gives 6.
        this.offset = this.calendar.get(Calendar.DAY_OF_WEEK) - 1
        // Rewind to the first day of the week
        if (this.offset > 0) {
            this.calendar.add(Calendar.DAY_OF_YEAR, -this.offset)
            // The time is cleared to midnight only inside this branch; a Sunday input keeps its
            // original time of day.
            this.calendar.set(Calendar.HOUR_OF_DAY, 0)
            this.calendar.set(Calendar.MINUTE, 0)
            this.calendar.set(Calendar.SECOND, 0)
            this.calendar.set(Calendar.MILLISECOND, 0)
        }
        this.setCenterItem(this.calendar.time)
    }

    /**
     * For example, a centre week starting Sunday the 7th with offset 3 returns Wednesday the 10th.
     */
    fun getSelectedDate(): Date {
        calendar.time = centerItem() as Date
        calendar.add(Calendar.DAY_OF_YEAR, offset)
        return calendar.time
    }

    /**
     * Adds one week to the centre week's start, keeping the weekday and time of day.
     */
    override fun getNextPageDate(): Date {
        calendar.time = centerItem() as Date
        calendar.add(Calendar.WEEK_OF_YEAR, 1)
        return calendar.time
    }

    override fun getPreviousPageDate(): Date {
        calendar.time = centerItem() as Date
        calendar.add(Calendar.WEEK_OF_YEAR, -1)
        return calendar.time
    }

    /**
     * Works like getSelectedDate but for any page, so every page maps to the same weekday.
     */
    fun getDateForPage(page: Int): Date {
        calendar.time = itemAt(page) as Date
        calendar.add(Calendar.DAY_OF_YEAR, offset)
        return calendar.time
    }

    /**
     * The page is given the current offset, so it opens with the shared selection already
     * highlighted.
     */
    fun createPage(date: Date): CalendarNavigationControl.DateChildContainer {
        val child = CalendarNavigationControl.DateChildContainer(
            context,
            date,
            offset
        )
        // Makes this adapter the delegate of the page's WeekDaysView, so taps on any page arrive
        // in onDaySelected.
        child.child?.delegate = this
        return child
    }

    internal fun setListener(listener: DateListener?) {
        this.listener = listener
    }

    /**
     * offset must be set first, because both syncPagerState and getSelectedDate read it.
     */
    override fun onDaySelected(day: Int) {
        this.offset = day
        this.syncPagerState()
        this.listener?.onDateChanged(getSelectedDate())
    }

    override fun destroyPage(container: ViewGroup, position: Int, obj: Any) {
        super.destroyPage(container, position, obj)
    }

    override fun setPrimaryPage(container: ViewGroup, position: Int, obj: Any) {
        super.setPrimaryPage(container, position, obj)
    }
}
