/*
 * Callback for a metric search. When results arrive without an error it opens the metric chooser
 * for the block's sampling name; otherwise it shows the error alert. Nothing happens if the
 * activity was collected or is finishing.
 */
package com.ixrozo.norvano.activity

import app.model2.SearchResults2
import com.ixrozo.norvano.AppError
import com.ixrozo.norvano.YearAlertPrefs
import java.lang.ref.WeakReference

internal class ChooseMetricHandler(
    private val activityRef: WeakReference<BlockActivity>
) : (SearchResults2?, AppError?) -> Unit {
    override fun invoke(result: SearchResults2?, error: AppError?) {
        val activity = activityRef.get()
        if (activity == null || activity.isFinishing) {
            return
        }

        // A result that comes with an error still takes the error branch.
        if (result != null && error == null) {
            val request = ChooseMetricActivity
            val chooseMetricIntent = request.createIntent(
                activity,
                result.items,
                YearAlertPrefs.MetricsType.Block,
                activity.sampling.name
            )
            // The chooser's answer comes back through onActivityResult with GRID_SPAN as the
            // request code.
            activity.startActivityForResult(chooseMetricIntent, request.GRID_SPAN)
        } else {
            BlockActivity.showErrorAlert(activity, error)
        }
    }
}
