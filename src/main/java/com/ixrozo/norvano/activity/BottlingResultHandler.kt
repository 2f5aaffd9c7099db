/*
 * Routes the result of loading a bottling operation: success opens BottlingActivity for the
 * product's subtype with request code 1000, while any error or missing operation goes to
 * ProductActivity.launch.
 */
package com.ixrozo.norvano.activity

import app.model2.ProductBatch
import bottling.BottlingOperation
import com.ixrozo.norvano.AppError
import java.lang.ref.WeakReference

internal class BottlingResultHandler(
    private val activityRef: WeakReference<ProductActivity>,
    private val product: ProductBatch
) : (BottlingOperation?, AppError?) -> Unit {
    override fun invoke(operation: BottlingOperation?, error: AppError?) {
        handleBottling(operation, error)
    }

    private fun handleBottling(operation: BottlingOperation?, error: AppError?) {
        // The activity is read through a weak reference, and a cleared or finishing activity turns
        // the result into a no-op.
        val activity = activityRef.get() ?: return
        if (activity.isFinishing) return

        if (operation != null && error == null)
            activity.startActivityForResult(
                BottlingActivity.createIntent(
                    activity,
                    operation,
                    product.subtype
                ), 1000
            )
        else ProductActivity.launch(activity, error)
    }
}
