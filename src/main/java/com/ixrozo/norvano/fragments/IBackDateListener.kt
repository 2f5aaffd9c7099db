/*
 * Declares a host's back date, bounds and date-change callbacks; dates are millis, with 0 meaning
 * no back date.
 */
package com.ixrozo.norvano.fragments

import android.graphics.Rect

interface IBackDateListener {

    /** The back date in millis, or 0 when none is set. */
    val backDate : Long
    fun setMinDate(millis : Long)
    fun resetDefaults() {}
    fun onStartDateChanged(millis : Long) {}
    fun onEndDateChanged(millis : Long) {}

    fun clearBackDate()
    fun resetBackDate()
    fun isBackDateSet() : Boolean

    /**
     * Maps the 0 sentinel to null.
     */
    fun getBackDateOrNull() : Long? = if(backDate == 0L) null else backDate

    fun onCalendarBoundsChanged(datePickerBounds : Rect, firstHeaderHeight : Long?)
}
