/*
 * Finishes a product metric submission for ProductActivity. On success it stores the metric as
 * recent in preferences. It then requests the product's analysis and passes the result, with a
 * context map, to the MapCallback. Errors go to ProductActivity's launch. When deferred is given,
 * it is completed with null on every exit path shown, including when the activity is gone.
 */
package com.ixrozo.norvano.activity

import app.form.MapCallback
import app.model2.DeferredResult
import app.model2.ErrorResponse
import app.model2.ProductMetric
import com.ixrozo.norvano.ApiClient
import com.ixrozo.norvano.AppError
import com.ixrozo.norvano.PrefsStore
import com.ixrozo.norvano.YearAlertPrefs
import java.lang.ref.WeakReference

class ProductSubmitHandler(
    private val activityRef: WeakReference<ProductActivity>,
    private val deferred: DeferredResult?,
    private val metric: ProductMetric,
    private val callback: MapCallback
) : (ErrorResponse?, AppError?) -> Unit {
    override fun invoke(response: ErrorResponse?, error: AppError?) {
        val activity = activityRef.get()
        if (activity == null || activity.isFinishing) {
            deferred?.complete(null)
            return
        }

        if (error != null) {
            ProductActivity.Companion.launch(activity, error)
            deferred?.complete(null)
            return
        }

        PrefsStore.rememberRecentMetric(
            PrefsStore.getPreferences(activity),
            metric,
            YearAlertPrefs.MetricsType.Product
        )

        // The activity may finish while the analysis request runs, so the reference is checked
        // again inside the callback. The callback's error argument is ignored.
        ApiClient.getAnalysis(activity.product) { analysisResult, _ ->
            val currentActivity = activityRef.get()
            if (currentActivity == null || currentActivity.isFinishing) {
                deferred?.complete(null)
                return@getAnalysis
            }

            // Insertion order is kept: queuedMetric comes first, then processId only when the
            // response has one. A null response with no error still reaches this point.
            val contextMap = linkedMapOf<String, Any?>().apply {
                put("queuedMetric", metric)
                response?.processId?.let { put("processId", it.toInt()) }
            }

            // With no analysis result the MapCallback is skipped, but deferred is still completed.
            analysisResult?.let {
                callback.onResult(it, contextMap)
            }
            deferred?.complete(null)
        }
    }
}
