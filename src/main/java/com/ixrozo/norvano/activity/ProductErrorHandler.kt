/*
 * Passes a note-page submit result and its error to ProductActivity.forwardSubmitResult. It does
 * nothing if the activity is gone or finishing.
 */
package com.ixrozo.norvano.activity

import app.model2.NotePage
import com.ixrozo.norvano.AppError
import java.lang.ref.WeakReference

class ProductErrorHandler(
    private val activityRef: WeakReference<ProductActivity>
) : (NotePage?, AppError?) -> Unit {
    override fun invoke(note: NotePage?, error: AppError?) {
        val activity = activityRef.get()
        if (activity == null || activity.isFinishing) return

        // Page and error are both forwarded as they are, including when both are null.
        ProductActivity.forwardSubmitResult(activity, error, note)
    }
}
