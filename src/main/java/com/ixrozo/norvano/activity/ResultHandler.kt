/*
 * Handles the booking lookup for a scanned barcode. A found booking is opened when the activity is
 * resumed; otherwise it is kept in the shared pending holder. A missing booking brings up a
 * booking scan error, and its action hides the barcode view and then turns scanning back on.
 */
package com.ixrozo.norvano.activity

import app.model2.Booking
import com.ixrozo.norvano.AppError
import com.ixrozo.norvano.DialogHelper
import java.lang.ref.WeakReference
import kotlin.jvm.internal.Ref

class ResultHandler(
    private val activityRef: WeakReference<MainActivity>,
    private val resumed: Ref.BooleanRef,
    private val pending: Ref.ObjectRef<Booking?>,
    private val message: String
) : (Booking?, AppError?) -> Unit {

    override fun invoke(booking: Booking?, error: AppError?) {
        onResult(booking, error)
    }

    private fun onResult(booking: Booking?, error: AppError?) {
        val activity = activityRef.get() ?: return
        if (activity.isFinishing) {
            return
        }

        // Holding the activity lock, the handler completes the barcode lookup with null and clears
        // it before routing the booking. Other code that locks the activity sees both changes
        // together.
        synchronized(activity) {
            activity.barcodeLookup?.complete(null)
            activity.barcodeLookup = null
            if (booking != null) {
                if (resumed.element) {
                    activity.openBooking(booking)
                } else {
                    pending.element = booking
                }
            } else {
                DialogHelper.showScanErrorBooking(
                    activity,
                    error ?: AppError.OfflineError(),
                    message,
                    BarcodeViewAction(activity)
                )
            }
        }
    }
}
