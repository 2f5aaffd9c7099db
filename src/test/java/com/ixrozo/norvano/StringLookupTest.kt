package com.ixrozo.norvano

import android.os.SystemClock
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.text.DateFormat
import java.util.Calendar
import java.util.Date

@RunWith(RobolectricTestRunner::class)
@Config(application = App::class)
class StringLookupTest {

    private val app get() = org.robolectric.RuntimeEnvironment.getApplication()

    @Test
    fun lookupsFormatOnlyWhenGivenArgumentsAndNeverThrow() {
        assertEquals(app.getString(R.string.amount_unit_format, "5", "L"), getLocalizedString(R.string.amount_unit_format, "5", "L"))
        // without arguments the text comes as written, placeholders included
        assertEquals(app.getString(R.string.amount_unit_format), getLocalizedString(R.string.amount_unit_format))
        // too few arguments: the raw text instead of an exception
        assertEquals(app.getString(R.string.amount_unit_format), getLocalizedString(R.string.amount_unit_format, "5"))
        // an id the resources don't hold gives an empty text
        assertEquals("", getLocalizedString(0x7f7fffff))
        assertEquals(app.resources.getQuantityString(R.plurals.vessels_selected, 3, 3), getLocalizedQuantityString(R.plurals.vessels_selected, 3, 3))
    }

    @Test
    fun datesNearTodayAreRelativeOthersMedium() {
        val old = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -10) }.time
        assertEquals(DateFormat.getDateInstance(DateFormat.MEDIUM).format(old), formatRelativeDate(old))
        val today = Date()
        // DateUtils reads "today" from the system clock, which Robolectric keeps apart
        SystemClock.setCurrentTimeMillis(today.time)
        assertNotEquals(DateFormat.getDateInstance(DateFormat.MEDIUM).format(today), formatRelativeDate(today))
    }
}
