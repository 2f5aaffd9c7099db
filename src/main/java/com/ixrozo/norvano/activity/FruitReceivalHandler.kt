/*
 * Opens a fruit receival screen for an operation returned by a request, or shows an error dialog
 * when the operation is null or an error is set. Nothing happens once the activity is gone or
 * finishing.
 */
package com.ixrozo.norvano.activity

import com.ixrozo.norvano.AppError
import com.ixrozo.norvano.SessionManager
import app.data.ErrorDialogs
import java.lang.ref.WeakReference
import app.model2.Operation2

class FruitReceivalHandler(private val activityRef: WeakReference<BlockActivity>) : (Operation2?, AppError?) -> Unit {
    override fun invoke(operation: Operation2?, error: AppError?) {
        val activity = activityRef.get() ?: return
        if (activity.isFinishing) return
        if ((operation != null) && (error == null)) {
            activity.startActivityForResult(
                NewFruitReceivalActivity
                    .takeIf { SessionManager.hasFruitIntakeBinMode() }
                    ?.run {
                        NewFruitReceivalActivity.createIntent(
                            activity,
                            activity.block.blockId,
                            activity.block.name,
                            activity.entryMode.value,
                            operation
                        )
                    }
                    ?: FruitReceivalActivity.newInstance(activity, operation),
                NewFruitReceivalActivity.resultCode
            )
        } else ErrorDialogs.showError(activity, error)
    }
}
