/*
 * Opens MireVelActivity with request code 1000 when a MireVelOperation loads without error, and
 * otherwise shows the error through ErrorDialogs.showError. No product subtype is passed, because
 * this handler takes no ProductBatch.
 */
package com.ixrozo.norvano.activity

import app.data.ErrorDialogs
import app.mirevel.model.MireVelOperation
import com.ixrozo.norvano.AppError
import java.lang.ref.WeakReference

internal class MireVelResultHandler(
    private val activityRef: WeakReference<ProductActivity>
) : (MireVelOperation?, AppError?) -> Unit {
    override fun invoke(operation: MireVelOperation?, error: AppError?) {
        handleMireVel(operation, error)
    }

    private fun handleMireVel(operation: MireVelOperation?, error: AppError?) {
        val activity = activityRef.get() ?: return
        if (activity.isFinishing) return

        // Both operation and error are checked, so a partial result counts as a failure.
        if (operation != null && error == null)
            activity.startActivityForResult(
                MireVelActivity.createIntent(
                    activity,
                    operation
                ), 1000
            )
        else ErrorDialogs.showError(activity, error)
    }
}
