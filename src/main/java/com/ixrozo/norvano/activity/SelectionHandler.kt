/*
 * Copies counts from a fetched block into the activity's sampling and hides progress. The error
 * argument is never checked, and a null block leaves progress as it is.
 */
package com.ixrozo.norvano.activity

import com.ixrozo.norvano.AppError
import java.lang.ref.WeakReference
import app.model2.VineyardBlock

class SelectionHandler(private val activityRef: WeakReference<BlockActivity>) : (VineyardBlock?, AppError?) -> Unit {
    override fun invoke(block: VineyardBlock?, error: AppError?) {
        val activity = activityRef.get() ?: return
        if (activity.isFinishing) return
        block?.let {
            activity.sampling.copyCountsFrom(block)
            activity.hideProgress()
        }
    }
}
