/*
 * First stage of a two-callback chain: when the metric process start returns, it either reports
 * the error or records the metric and asks ApiClient.getAnalysis for the product, and
 * MetricQueueCallback finishes the work. The DeferredResult is completed here only on early exit
 * or error; on success, completing it is left to MetricQueueCallback.
 */
package com.ixrozo.norvano.activity

import androidx.fragment.app.Fragment
import app.model2.DeferredResult
import app.model2.ErrorResponse
import app.model2.ProductBatch
import app.model2.ProductMetric
import com.ixrozo.norvano.ApiClient
import com.ixrozo.norvano.AppError
import com.ixrozo.norvano.PrefsStore
import com.ixrozo.norvano.YearAlertPrefs
import java.lang.ref.WeakReference

/** Records the metric as recent and reloads the product once the process has started. */
internal class ProcessStartCallback(
    private val activityRef: WeakReference<ProductActivity>,
    private val result: DeferredResult?,
    private val metric: ProductMetric,
    private val product: ProductBatch,
    private val fragment: Fragment
) : (ErrorResponse?, AppError?) -> Unit {
    override fun invoke(response: ErrorResponse?, error: AppError?) {
        onProcessStarted(response, error)
    }

    private fun onProcessStarted(response: ErrorResponse?, error: AppError?) {
        val activity = activityRef.get() ?: run { result?.complete(null); return }
        if (activity.isFinishing) { result?.complete(null); return }

        // Any error ends the chain after ProductActivity.launch, even if a response is also
        // present.
        if (error != null) {
            ProductActivity.launch(activity, error)
            result?.complete(null)
        } else {
            PrefsStore.rememberRecentMetric(
                PrefsStore.getPreferences(activity),
                metric,
                YearAlertPrefs.MetricsType.Product
            )
            // The response is forwarded so that its processId can reach the fragment.
            ApiClient.getAnalysis(
                product,
                MetricQueueCallback(activityRef, result, product, fragment, metric, response)
            )
        }
    }
}
