/*
 * Handles an assignment reply with no dialogs: a null response or a failure (API error or status
 * "ERROR") is only printed. Success marks the activity's job as in progress and refreshes the
 * summary. A collected or finishing activity is skipped.
 */
package com.ixrozo.norvano.activity

import com.ixrozo.norvano.ApiError
import com.ixrozo.norvano.g4.AssignResponse
import com.ixrozo.norvano.g4.JobStatus
import java.lang.ref.WeakReference

internal class AssignWorkOrderStatusHandler(private val reference: WeakReference<StepsActivity>) : (AssignResponse?, ApiError?) -> Unit {
	override fun invoke(r: AssignResponse?, e: ApiError?) {
		reference.get()?.let { activity ->
			if(activity.isFinishing){
				return
			}
			if(r == null){
				print("no response to assign work order request")
				return
			}
			print(r)
			val failed = r.getStatus() == "ERROR"
			if(e != null || failed){
				print(r.getMessage())
			} else {
				activity.getJob().setStatus(JobStatus.InProgress.getCode())
				activity.refreshSummary()
			}
		}
	}
}
