/*
 * Forwards an extraction result or error to the block activity's launchProcess only while the
 * weakly held activity still exists and is not finishing; otherwise the callback is dropped
 * silently.
 */
package com.ixrozo.norvano.activity

import app.model2.Extraction
import com.ixrozo.norvano.AppError
import java.lang.ref.WeakReference

internal class ProcessLaunchHandler(
    private val activityRef: WeakReference<BlockActivity>
) : (Extraction?, AppError?) -> Unit {
    override fun invoke(extraction: Extraction?, error: AppError?) {
        val activity = activityRef.get()
        if (activity != null && !activity.isFinishing) {
            activity.launchProcess(extraction, error)
        }
    }
}
