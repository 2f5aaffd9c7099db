/*
 * Final step after a metric process starts: it refreshes the product in the page adapter, passes
 * the reloaded batch to the fragment if that fragment is a MapCallback, and completes the
 * DeferredResult. Every path, including a collected or finishing activity, completes result with
 * null exactly once.
 */
package com.ixrozo.norvano.activity

import androidx.fragment.app.Fragment
import app.form.MapCallback
import app.model2.DeferredResult
import app.model2.ErrorResponse
import app.model2.ProductBatch
import app.model2.ProductBatch2
import app.model2.ProductMetric
import com.ixrozo.norvano.AppError
import java.lang.ref.WeakReference

internal class MetricQueueCallback(
    private val activityRef: WeakReference<ProductActivity>,
    private val result: DeferredResult?,
    private val product: ProductBatch,
    private val fragment: Fragment,
    private val metric: ProductMetric,
    private val response: ErrorResponse?
) : (ProductBatch2?, AppError?) -> Unit {
    override fun invoke(batch: ProductBatch2?, error: AppError?) {
        onSaved(batch, error)
    }

    private fun onSaved(batch: ProductBatch2?, error: AppError?) {
        val activity = activityRef.get() ?: run { result?.complete(null); return }
        if (activity.isFinishing) { result?.complete(null); return }

        activity.pageAdapter.refreshProduct(product)
        (fragment as? MapCallback)?.let { callback ->
            batch?.let {
                // The map always carries the queued metric and adds processId only when the
                // response has one; for example, processId 42 gives {queuedMetric=metric,
                // processId=42}.
                val data = mutableMapOf<String, Any>(
                    "queuedMetric" to metric
                ).apply {
                    response?.processId?.let { this["processId"] = it.toInt() }
                }
                callback.onResult(it, data)
            }
        }
        result?.complete(null)
    }
}
