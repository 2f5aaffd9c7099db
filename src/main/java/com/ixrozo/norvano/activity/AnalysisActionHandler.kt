/*
 * Handles the reply to an analysis request for one metric. On an error it shows a dialog and
 * releases the pending result. Otherwise it records the metric as recent and fetches the block at
 * the sampling's analysis path, and AnalysisLoadHandler handles what that fetch returns.
 */
package com.ixrozo.norvano.activity

import com.ixrozo.norvano.ApiClient
import com.ixrozo.norvano.AppError
import com.ixrozo.norvano.YearAlertPrefs
import com.ixrozo.norvano.fragments.BlockAnalysisFragment
import com.ixrozo.norvano.getPreferences
import com.ixrozo.norvano.rememberRecentMetric
import java.lang.ref.WeakReference
import app.model2.DeferredResult
import app.model2.ErrorResponse
import app.model2.ProductMetric
import app.data.instance
import app.permission.instance
import app.analytics2.instance
import com.ixrozo.norvano.instance

class AnalysisActionHandler(
    private val activityRef: WeakReference<BlockActivity>,
    private val deferred: DeferredResult<Any?>?,
    private val metric: ProductMetric,
    private val fragment: BlockAnalysisFragment
) : (ErrorResponse?, AppError?) -> Unit {
    override fun invoke(response: ErrorResponse?, error: AppError?) {
        val activity = activityRef.get()
        // The activity is held weakly. If it is gone or finishing, the deferred result is still
        // completed with null so that whoever awaits it is released.
        if (activity == null || activity.isFinishing) {
            deferred?.complete(null)
            return
        }
        if (error != null) {
            BlockActivity.showDialog(activity, error)
            deferred?.complete(null)
        } else {
            rememberRecentMetric(
                getPreferences(activity),
                metric,
                YearAlertPrefs.MetricsType.Block
            )
            // The deferred result is not completed on this path; AnalysisLoadHandler completes it
            // once the fetch returns.
            ApiClient.instance.getByPath(
                activity.sampling.analysisPath,
                AnalysisLoadHandler(
                    activityRef,
                    deferred,
                    metric,
                    response,
                    fragment
                )
            )
        }
    }
}
