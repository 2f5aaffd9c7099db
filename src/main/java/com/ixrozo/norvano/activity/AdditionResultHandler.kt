/*
 * Turns an addition-operation result into navigation: a clean result opens AdditionActivity for
 * the product's subtype with request code 1000, and anything else goes to ProductActivity.launch.
 */
package com.ixrozo.norvano.activity

import app.model2.ProductBatch
import app.operation.AdditionOperation
import com.ixrozo.norvano.AppError
import java.lang.ref.WeakReference

internal class AdditionResultHandler(
    private val activityRef: WeakReference<ProductActivity>,
    private val product: ProductBatch
) : (AdditionOperation?, AppError?) -> Unit {
    override fun invoke(operation: AdditionOperation?, error: AppError?) {
        handleAddition(operation, error)
    }

    private fun handleAddition(operation: AdditionOperation?, error: AppError?) {
        // Holding the activity weakly means a late result for a screen that is gone or finishing
        // is simply dropped.
        val activity = activityRef.get() ?: return
        if (activity.isFinishing) return

        if (operation != null && error == null)
            activity.startActivityForResult(
                AdditionActivity.create(
                    activity,
                    operation,
                    product.subtype
                ),
                1000
            )
        else ProductActivity.launch(activity, error)
    }
}
