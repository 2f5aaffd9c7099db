/*
 * Opens FermentActivity for a successfully loaded ferment operation, passing the product's subtype
 * and request code 1000; failures are shown through ErrorDialogs.showError rather than
 * ProductActivity.launch.
 */
package com.ixrozo.norvano.activity

import app.data.ErrorDialogs
import app.ferment.FermentOperation
import app.model2.ProductBatch
import com.ixrozo.norvano.AppError
import java.lang.ref.WeakReference

internal class FermentResultHandler(
    private val activityRef: WeakReference<ProductActivity>,
    private val product: ProductBatch
) : (
    FermentOperation?,
    AppError?
) -> Unit {
    override fun invoke(operation: FermentOperation?, error: AppError?) {
        handleFerment(operation, error)
    }

    private fun handleFerment(operation: FermentOperation?, error: AppError?) {
        // Results that arrive after the activity was collected, or while it is finishing, are
        // dropped.
        val activity = activityRef.get() ?: return
        if (activity.isFinishing) return

        if (operation != null && error == null)
            activity.startActivityForResult(
                FermentActivity.createIntent(
                    activity,
                    operation,
                    product.subtype
                ), 1000
            )
        else ErrorDialogs.showError(activity, error)
    }
}
