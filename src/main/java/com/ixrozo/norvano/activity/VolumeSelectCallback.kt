/*
 * Opens ProductNewVolumeActivity for the activity's current product, the search results and the
 * genericVolume flag, using that activity's own requestCode rather than 1000.
 */
package com.ixrozo.norvano.activity

import app.model2.SearchResults
import java.lang.ref.WeakReference

/** Opens the new-volume screen for the picked results. */
internal class VolumeSelectCallback(
    private val activityRef: WeakReference<ProductActivity>,
    private val results: SearchResults
) : (Boolean) -> Unit {
    override fun invoke(genericVolume: Boolean) {
        openVolumeEditor(genericVolume)
    }

    private fun openVolumeEditor(genericVolume: Boolean) {
        // If the weak reference has already been cleared, the flag is ignored and no screen opens.
        val activity = activityRef.get() ?: return
        activity.startActivityForResult(
            ProductNewVolumeActivity.createIntent(
                activity, activity.product,
                results, genericVolume
            ),
            ProductNewVolumeActivity.requestCode
        )
    }
}
