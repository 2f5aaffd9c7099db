/*
 * Callback run after a block analysis request finishes. On success it records the metric as
 * recent, fetches lab results, passes them to the analysis fragment and selects the Labs tab.
 * Every exit path completes the optional deferred with null, so whoever waits on it is released
 * whether the activity is gone, the request failed or the labs loaded. The activity is held weakly
 * and checked again inside the nested callback, because it can finish between the two requests.
 */
package com.ixrozo.norvano.activity

import androidx.fragment.app.Fragment
import app.model2.DeferredResult
import app.model2.ErrorResponse
import app.model2.ProductMetric
import com.ixrozo.norvano.ApiClient
import com.ixrozo.norvano.AppError
import com.ixrozo.norvano.YearAlertPrefs
import com.ixrozo.norvano.fragments.BlockAnalysisFragment
import com.ixrozo.norvano.PrefsStore
import java.lang.ref.WeakReference

internal class BlockAnalysisLoadHandler(
    private val activityRef: WeakReference<BlockActivity>,
    private val deferred: DeferredResult?,
    private val metric: ProductMetric,
    private val fragment: Fragment
) : (Any?, AppError?) -> Unit {
    override fun invoke(response: Any?, error: AppError?) {
        val activity = activityRef.get()
        // A collected or finishing activity ends the flow without touching any UI.
        if (activity == null || activity.isFinishing) {
            deferred?.complete(null)
            return
        }

        if (error != null) {
            BlockActivity.showErrorAlert(activity, error)
            deferred?.complete(null)
            return
        }

        val appPreferences = PrefsStore.getPreferences(activity)
        PrefsStore.rememberRecentMetric(appPreferences, metric, YearAlertPrefs.MetricsType.Block)

        // The first response is used only for its optional processId; lab data comes from this
        // second request.
        ApiClient.getByPath(activity.sampling.labsEndpoint) { result, _ ->
            val activity = activityRef.get()
            if (activity != null && !activity.isFinishing) {
                activity.sampling.copyLabResultsFrom(result)
                // copyLabResultsFrom runs even when result is null; only the fragment update is
                // skipped in that case.
                if (result != null) {
                    val bundle = mutableMapOf<String, Any>("queuedMetric" to metric)
                    (response as? ErrorResponse)?.processId?.let {
                        // Added only when the first response is an ErrorResponse with a processId,
                        // stored as an Int.
                        bundle["processId"] = it.toInt()
                    }
                    val analysisFragment = fragment as BlockAnalysisFragment
                    analysisFragment.onResultArrived(result.labResults, bundle)
                }

                // The Labs tab is selected whether or not lab results arrived.
                val tab = activity.binding.tabs.getTabAt(BlockActivity.Tab.Labs.index)
                tab?.select()
                deferred?.complete(null)
            } else {
                deferred?.complete(null)
            }
        }
    }
}
