/*
 * Selects the tab of the submitted assessment by its returned id, using -1 when that id is null.
 * On an error or a null link, the summary fragment, if any, finishes with defaults.
 */
package com.ixrozo.norvano.activity

import com.ixrozo.norvano.AppError
import app.history.model.AssessmentLink
import java.lang.ref.WeakReference

class SubmitResultHandler(private val activityRef: WeakReference<BlockActivity>) : (AssessmentLink?, AppError?) -> Unit {
    override fun invoke(assessment: AssessmentLink?, error: AppError?) {
        val activity = activityRef.get() ?: return
        if (activity.isFinishing) return
        if (error != null || assessment == null)
            activity.summaryFragment?.apply { finishWithDefaults(error) }
        else
            activity.selectAssessmentTab(assessment.assessmentId ?: -1)
    }
}
