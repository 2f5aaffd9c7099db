/*
 * Does the same as ProductErrorHandler. If the activity still lives, it passes the page and error
 * to ProductActivity.forwardSubmitResult, with no checks of its own.
 */
package com.ixrozo.norvano.activity

import app.model2.NotePage
import com.ixrozo.norvano.AppError
import java.lang.ref.WeakReference

class ProductErrorHandlerAlt(
    private val activityRef: WeakReference<ProductActivity>
) : (NotePage?, AppError?) -> Unit {
    override fun invoke(page: NotePage?, throwable: AppError?) {
        val activity = activityRef.get()
        if (activity == null || activity.isFinishing) return

        ProductActivity.forwardSubmitResult(activity, throwable, page)
    }
}
