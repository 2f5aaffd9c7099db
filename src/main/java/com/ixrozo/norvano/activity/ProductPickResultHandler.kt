/*
 * After a product search returns results, it shows a fading overlay around
 * QuameNexRepository.fetchIfMissing for the product's endpoint, with VolumeSelectCallback as the
 * callback that opens the new-volume screen; failures go to ProductActivity.launch.
 */
package com.ixrozo.norvano.activity

import app.model2.SearchResults
import com.ixrozo.norvano.AppError
import com.ixrozo.norvano.QuameNexRepository
import com.ixrozo.norvano.showFadingOverlay
import java.lang.ref.WeakReference

internal class ProductPickResultHandler(
    private val activityRef: WeakReference<ProductActivity>
) : (SearchResults?, AppError?) -> Unit {
    override fun invoke(results: SearchResults?, error: AppError?) {
        handleResult(results, error)
    }

    private fun handleResult(results: SearchResults?, error: AppError?) {
        val activity = activityRef.get() ?: return
        if (activity.isFinishing) return

        if (results != null && error == null) {
            // The results travel into VolumeSelectCallback together with the same weak reference,
            // so the pending fetch does not keep the activity alive.
            activity.showFadingOverlay(
                QuameNexRepository.fetchIfMissing(
                    activity.product.quameNexEndpoint ?: "",
                    VolumeSelectCallback(activityRef, results)
                )
            )
        } else {
            ProductActivity.launch(activity, error)
        }
    }
}
