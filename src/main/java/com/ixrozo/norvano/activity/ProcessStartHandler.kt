/*
 * Passes extraction and error unchanged to launchProcess, returning early without effect when the
 * weakly referenced activity has been collected or is already finishing.
 */
package com.ixrozo.norvano.activity

import app.model2.Extraction
import com.ixrozo.norvano.AppError
import java.lang.ref.WeakReference

internal class ProcessStartHandler(
    private val activityRef: WeakReference<BlockActivity>
) : (Extraction?, AppError?) -> Unit {
    override fun invoke(extraction: Extraction?, error: AppError?) {
        val activity = activityRef.get()
        if (activity == null || activity.isFinishing) {
            return
        }

        activity.launchProcess(extraction, error)
    }
}
