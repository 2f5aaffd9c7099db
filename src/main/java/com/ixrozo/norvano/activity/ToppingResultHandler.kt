/*
 * Handles the result of a topping-operation request for ProductActivity. If the activity still
 * lives, it opens ToppingActivity for the operation and the product's subtype. Otherwise a failure
 * goes to launch.
 */
package com.ixrozo.norvano.activity

import app.dipping.ToppingOperation
import app.model2.ProductBatch
import com.ixrozo.norvano.AppError
import java.lang.ref.WeakReference

class ToppingResultHandler(
    private val activityRef: WeakReference<ProductActivity>,
    private val product: ProductBatch
) : (ToppingOperation?, AppError?) -> Unit {
    override fun invoke(operation: ToppingOperation?, error: AppError?) {
        val activity = activityRef.get()
        if (activity == null || activity.isFinishing) return

        // A null operation counts as a failure even without an error, so launch may get null.
        if (operation == null || error != null) {
            ProductActivity.Companion.launch(activity, error)
            return
        }

        // The screen is started for a result with request code 1000, the same as the transfer
        // handler.
        activity.startActivityForResult(
            ToppingActivity.createIntent(activity, operation, product.subtype),
            1000
        )
    }
}
