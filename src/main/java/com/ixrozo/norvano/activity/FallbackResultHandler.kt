/*
 * Handles the lab analysis ticket lookup for a scanned barcode. If the ticket is found and the
 * activity is resumed, openBrideNia opens it; otherwise it is stored in the pending holder shared
 * with the caller. If there is no ticket, a scan error dialog is shown, and its action hides the
 * barcode view and re-enables scanning.
 */
package com.ixrozo.norvano.activity

import bridenia.LabAnalysisTicket
import com.ixrozo.norvano.AppError
import com.ixrozo.norvano.DialogHelper
import java.lang.ref.WeakReference
import kotlin.jvm.internal.Ref

class FallbackResultHandler(
    private val activityRef: WeakReference<MainActivity>,
    private val resumed: Ref.BooleanRef,
    private val pending: Ref.ObjectRef<LabAnalysisTicket?>,
    private val message: String
) : (LabAnalysisTicket?, AppError?) -> Unit {

    override fun invoke(ticket: LabAnalysisTicket?, error: AppError?) {
        onResult(ticket, error)
    }

    private fun onResult(ticket: LabAnalysisTicket?, error: AppError?) {
        val activity = activityRef.get() ?: return
        if (activity.isFinishing) {
            return
        }

        // The lock on the activity makes clearing barcodeLookup and routing the ticket one step
        // for any code that also locks it. The lookup is completed with null on both the found and
        // the not-found paths.
        synchronized(activity) {
            activity.barcodeLookup?.complete(null)
            activity.barcodeLookup = null
            if (ticket != null) {
                if (resumed.element) {
                    activity.openBrideNia(ticket)
                } else {
                    pending.element = ticket
                }
            } else {
                DialogHelper.showScanError(
                    activity,
                    error ?: AppError.OfflineError(),
                    message,
                    FallbackViewAction(activity)
                )
            }
        }
    }
}
