/*
 * Handles the result of a wine load-up lookup. If the activity still exists and is not finishing,
 * it either shows an error dialog or starts WineLoadUpActivity with the returned operation.
 */
package com.ixrozo.norvano.activity

import app.loadup.WineLoadupOperation
import com.ixrozo.norvano.AppError
import app.data.ErrorDialogs
import java.lang.ref.WeakReference

class ActionHandler(
    private val activityRef: WeakReference<MainActivity>
) : (WineLoadupOperation?, AppError?) -> Unit {

    override fun invoke(operation: WineLoadupOperation?, error: AppError?) {
        onResult(operation, error)
    }

    private fun onResult(operation: WineLoadupOperation?, error: AppError?) {
        val activity = activityRef.get() ?: return
        if (activity.isFinishing) {
            return
        }

        // A null operation counts as a failure even when no error is given, and showError then
        // gets a null error.
        if (error != null || operation == null) {
            ErrorDialogs.showError(activity, error)
            return
        }

        activity.startActivity(WineLoadUpActivity.createIntent(activity, operation))
    }
}
