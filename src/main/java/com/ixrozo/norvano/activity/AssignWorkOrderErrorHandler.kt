/*
 * Handles a work-order assignment reply for a weakly held steps activity, doing nothing once that
 * activity is collected or finishing. A null response shows a plain message dialog. An API error,
 * or a status of "ERROR", shows an action dialog whose dismissal finishes the activity. Otherwise
 * the summary is toggled and the assignment is checked again.
 */
package com.ixrozo.norvano.activity

import com.ixrozo.norvano.ApiError
import com.ixrozo.norvano.DialogHelper
import com.ixrozo.norvano.R
import com.ixrozo.norvano.getLocalizedString
import com.ixrozo.norvano.g4.AssignResponse
import java.lang.ref.WeakReference

internal class AssignWorkOrderErrorHandler(private val reference: WeakReference<StepsActivity>) : (AssignResponse?, ApiError?) -> Unit {

	override fun invoke(r: AssignResponse?, e: ApiError?) {
		reference.get()?.let { activity ->
			if(activity.isFinishing){
				return
			}
			if(r == null){
				print("no response to assign work order request")
				DialogHelper.createMessageDialog(activity, getLocalizedString(R.string.failed_to_assign), getLocalizedString(R.string.no_response_text)).show()
				return
			}
			print(r)
			val failed = r.getStatus() == "ERROR"
			if(e != null || failed){
				// The dialog text comes from the response even when an API error is also present.
				DialogHelper.createActionDialog(activity, getLocalizedString(R.string.failed_to_assign), r.getMessage(), dismissAction = AssignErrorDismissAction(activity)).show()
			} else {
				activity.toggleSummary()
				activity.checkAssignment()
			}
		}
	}
}
