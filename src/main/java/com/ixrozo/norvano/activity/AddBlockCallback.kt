/*
 * Handles the result of an add-block request: if the activity is still alive and not finishing, it
 * opens the add-block screen for the returned block, and otherwise it shows an error dialog.
 */
package com.ixrozo.norvano.activity

import com.ixrozo.norvano.AppError
import app.data.ErrorDialogs
import norvano.block.BlockRecord
import java.lang.ref.WeakReference

class AddBlockCallback(
    private val activityRef: WeakReference<MainActivity>
) : (BlockRecord?, AppError?) -> Unit {

    override fun invoke(block: BlockRecord?, error: AppError?) {
        onAddBlockResult(block, error)
    }

    private fun onAddBlockResult(
        block: BlockRecord?,
        error: AppError?
    ) {
        // The activity is held weakly, so a late result never keeps it alive or touches a screen
        // that has gone.
        val activity = activityRef.get()
        if (activity == null || activity.isFinishing) {
            return
        }

        if (error == null && block != null) {
            activity.startActivity(AddBlockActivity.createIntent(activity, block, activity.addBlockSource))
        } else {
            ErrorDialogs.showError(activity, error)
        }
    }
}
