/*
 * Opens the block screen for a loaded vineyard block. Otherwise it shows the activity's error,
 * falling back to an offline error when none was given. Results that arrive after the activity is
 * gone or finishing are dropped.
 */
package com.ixrozo.norvano.activity

import app.model2.VineyardBlock
import com.ixrozo.norvano.AppError
import java.lang.ref.WeakReference

class BlockResultCallback(
    private val activityRef: WeakReference<MainActivity>
) : (VineyardBlock?, AppError?) -> Unit {

    override fun invoke(block: VineyardBlock?, error: AppError?) {
        onBlockResult(block, error)
    }

    private fun onBlockResult(
        block: VineyardBlock?,
        error: AppError?
    ) {
        val activity = activityRef.get()
        if (activity == null || activity.isFinishing) {
            return
        }

        if (block != null && error == null) {
            activity.startActivity(BlockActivity.getIntent(activity, block))
        } else {
            activity.showError(error ?: AppError.OfflineError())
        }
    }
}
