package com.ixrozo.norvano.activity

import com.ixrozo.norvano.AppError
import app.history.model.AssessmentLink
import java.lang.ref.WeakReference

/**
 * Handles a submit reply like SubmitResultHandler, except that success selects the tab for the id
 * given at construction and ignores any id in the reply. On an error or a null link, the summary
 * fragment, if present, finishes with defaults.
 */
class SubmitResultWithIdHandler(
    private val activityRef: WeakReference<BlockActivity>,
    private val assessmentId: Int
) : (AssessmentLink?, AppError?) -> Unit {
    override fun invoke(assessment: AssessmentLink?, error: AppError?) {
        val activity = activityRef.get() ?: return
        if (activity.isFinishing) return
        if (error != null || assessment == null)
            activity.summaryFragment?.apply { finishWithDefaults(error) }
        else
            activity.selectAssessmentTab(assessmentId)
    }
}
