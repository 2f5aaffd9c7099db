/*
 * Completes the deferred result with the chosen value. Then, if the activity still exists, it
 * opens the map screen at the sampling's locations and selected index.
 */
package com.ixrozo.norvano.activity

import java.lang.ref.WeakReference
import app.model2.DeferredResult

class MapLaunchHandler(
    private val deferred: DeferredResult<Boolean?>,
    private val activityRef: WeakReference<BlockActivity>,
    host: BlockActivity
) : (Boolean?) -> Unit {
    override fun invoke(chosen: Boolean?) {
        // This runs first, so waiters are released even with no activity.
        deferred.complete(chosen)
        val activity = activityRef.get() ?: return
        activity.startActivityForResult(
            MapsActivity.createIntent(
                activity,
                activity.sampling.locations,
                activity.sampling.selectedIndex
            ),
            MapsActivity.requestCode
        )
    }
}
