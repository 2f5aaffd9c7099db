/*
 * Converts a loaded PressOperation result into either PressActivity, opened for the product's
 * subtype with request code 1000, or an error shown by ErrorDialogs.showError.
 */
package com.ixrozo.norvano.activity

import app.model2.ProductBatch
import com.ixrozo.norvano.AppError
import app.data.ErrorDialogs
import operation.press.PressOperation
import java.lang.ref.WeakReference

internal class PressResultHandler(
    private val activityRef: WeakReference<ProductActivity>,
    private val product: ProductBatch
) : (PressOperation?, AppError?) -> Unit {
    override fun invoke(operation: PressOperation?, error: AppError?) {
        handlePress(operation, error)
    }

    private fun handlePress(operation: PressOperation?, error: AppError?) {
        // If the weakly held activity has been collected or is finishing, the result is discarded
        // without any message.
        val activity = activityRef.get() ?: return
        if (activity.isFinishing) return

        if (operation != null && error == null)
            activity.startActivityForResult(
                PressActivity.newIntent(
                    activity,
                    operation,
                    product.subtype
                ), 1000
            )
        else ErrorDialogs.showError(activity, error)
    }
}
