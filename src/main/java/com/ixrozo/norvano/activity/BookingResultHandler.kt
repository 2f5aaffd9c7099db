/*
 * Opens the bookings screen for a returned booking, or shows an error alert when the booking is
 * null or an error is set. It does nothing once the activity is gone or finishing.
 */
package com.ixrozo.norvano.activity

import com.ixrozo.norvano.AppError
import java.lang.ref.WeakReference
import app.model2.Booking

class BookingResultHandler(private val activityRef: WeakReference<BlockActivity>) : (Booking?, AppError?) -> Unit {
    override fun invoke(booking: Booking?, error: AppError?) {
        val activity = activityRef.get() ?: return
        if (activity.isFinishing) return
        if ((booking != null) && (error == null)) {
            activity.startActivityForResult(
                BookingsActivity.createIntent(activity, booking),
                BookingsActivity.requestCode
            )
        } else
            BlockActivity.showErrorAlert(activity, error)
    }
}
