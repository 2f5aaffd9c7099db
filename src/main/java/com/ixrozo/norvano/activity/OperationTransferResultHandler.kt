/*
 * Handles the result of a transfer-operation request for ProductActivity. If the activity is still
 * alive, it opens OperationTransferActivity for the operation and the product's subtype. Otherwise
 * a failure goes to ProductActivity's launch.
 */
package com.ixrozo.norvano.activity

import app.barrel4.TransferOperation
import app.model2.ProductBatch
import com.ixrozo.norvano.AppError
import java.lang.ref.WeakReference

class OperationTransferResultHandler(
    private val activityRef: WeakReference<ProductActivity>,
    private val product: ProductBatch
) : (TransferOperation?, AppError?) -> Unit {
    override fun invoke(operation: TransferOperation?, error: AppError?) {
        val activity = activityRef.get()
        if (activity == null || activity.isFinishing) return

        // A null operation is treated as a failure even without an error, so launch may get null.
        if (operation == null || error != null) {
            ProductActivity.Companion.launch(activity, error)
            return
        }

        // The screen is started for a result with request code 1000, the same code the topping
        // handler uses.
        activity.startActivityForResult(
            OperationTransferActivity.newInstance(activity, operation, product.subtype),
            1000
        )
    }
}
