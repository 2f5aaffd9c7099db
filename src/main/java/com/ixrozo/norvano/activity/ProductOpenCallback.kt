/*
 * Opens ProductActivity for a product batch that was opened successfully. If the batch or error
 * says otherwise, it shows the activity's error, falling back to an offline error when none was
 * given. Nothing happens once the activity is gone or finishing.
 */
package com.ixrozo.norvano.activity

import android.content.Intent
import app.model2.ProductBatch
import com.ixrozo.norvano.AppError
import java.lang.ref.WeakReference

class ProductOpenCallback(
    private val activityRef: WeakReference<MainActivity>
) : (ProductBatch?, AppError?) -> Unit {

    override fun invoke(product: ProductBatch?, error: AppError?) {
        onProductOpened(product, error)
    }

    private fun onProductOpened(
        product: ProductBatch?,
        error: AppError?
    ) {
        val activity = activityRef.get()
        if (activity == null || activity.isFinishing) {
            return
        }

        if (product != null && error == null) {
            val intent = Intent(activity, ProductActivity::class.java)
            // The batch travels under the extra key "Product", so ProductActivity has to read that
            // same key.
            intent.putExtra("Product", product)
            activity.startActivity(intent)
        } else {
            activity.showError(error ?: AppError.OfflineError())
        }
    }
}
