/*
 * Applies a loaded job to a weakly held steps activity and ignores the result once that activity
 * is gone or finishing. A failure goes to showError. Success swaps in the job, rebuilds the menu,
 * notes and dip tables, then either shows a no-steps title or resumes at stepIndex.
 */
package com.ixrozo.norvano.activity

import com.ixrozo.norvano.ApiError
import com.ixrozo.norvano.DialogHelper
import com.ixrozo.norvano.R
import com.ixrozo.norvano.getLocalizedString
import com.ixrozo.norvano.g4.Job
import java.lang.ref.WeakReference

internal class StepsLoadedHandler(private val reference: WeakReference<StepsActivity>, private val showVersionPrompt: Boolean) : (Job?, ApiError?) -> Unit {
	override fun invoke(j: Job?, e: ApiError?) {
		reference.get()?.let { activity ->
			if(activity.isFinishing){
				return
			}
			// The version is read before setJob so a change can be detected below.
			val oldVersion = activity.getJob().getVersion()
			if(j != null && e == null) {
				activity.hasPreFetchedData = true
				activity.takenByMe = false
				activity.setJob(j)
				activity.invalidateOptionsMenu()
				activity.refreshOpNotes()
				activity.checkDipTables()
				if (activity.getCurrentStep() == null) {
					activity.supportActionBar?.setTitle(getLocalizedString(R.string.no_steps))
					return
				}
				activity.clearError()
				// When prompting is on and the version changed, navigation waits for a dialog
				// whose dismissal restarts at step 0.
				if (showVersionPrompt && oldVersion != activity.getJob().getVersion()) {
					DialogHelper.createActionDialog(activity, getLocalizedString(R.string.job_version_changed), getLocalizedString(R.string.job_version_changed_prompt), dismissAction = ReverseStepsAction(activity)).show()
				} else {
					activity.goToStep(activity.stepIndex, true)
				}
			} else {
				activity.showError(e)
			}
		}
	}
}
