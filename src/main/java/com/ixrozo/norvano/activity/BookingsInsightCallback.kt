/*
 * Updates the bookings insight card from a bookings result. Whether the insight is supported is
 * kept in prefs: the first successful result while unsupported shows the card and sets that
 * preference. The count is written and the card refreshed only while the insight is supported. A
 * failed result while supported sets the count to null.
 */
package com.ixrozo.norvano.activity

import app.model2.BookingList
import com.ixrozo.norvano.AppError
import com.ixrozo.norvano.setGoneWhen
import com.ixrozo.norvano.isBookingInsightSupported
import com.ixrozo.norvano.setBookingInsightSupported
import com.ixrozo.norvano.prefs
import java.lang.ref.WeakReference

class BookingsInsightCallback(
    private val activityRef: WeakReference<MainActivity>
) : (BookingList?, AppError?) -> Unit {

    override fun invoke(bookings: BookingList?, error: AppError?) {
        onBookingsInsight(bookings, error)
    }

    private fun onBookingsInsight(
        bookings: BookingList?,
        error: AppError?
    ) {
        val activity = activityRef.get()
        if (activity == null || activity.isFinishing) {
            return
        }

        // The first successful answer shows that the server supports the bookings insight
        var supported = activity.prefs.isBookingInsightSupported()
        if (bookings != null && error == null && !supported) {
            activity.bookingsInsightCard.setGoneWhen(false)
            activity.prefs.setBookingInsightSupported(true)
            supported = true
        }

        if (supported) {
            // A null count means no count is stored yet or the last result failed, so the card is
            // set to not expanded before the new count is applied.
            if (activity.bookingsInsight.count == null) {
                activity.bookingsInsightCard.setExpanded(false, true)
            }
            activity.bookingsInsight.count = bookings?.size2()
            activity.bookingsInsightCard.setInsight(activity.bookingsInsight)
        }
    }
}
