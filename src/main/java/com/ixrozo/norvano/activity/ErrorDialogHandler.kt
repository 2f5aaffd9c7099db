/*
 * Handles the result of reloading a product: a loaded ProductBatch is passed to
 * ProductActivity.forwardProductUpdate, while a failure may raise a confirm dialog whose
 * FinishAction closes the activity.
 */
package com.ixrozo.norvano.activity

import app.model2.ProductBatch
import com.ixrozo.norvano.AppError
import com.ixrozo.norvano.DialogHelper
import com.ixrozo.norvano.R
import com.ixrozo.norvano.ResourceUtils
import java.lang.ref.WeakReference

/** Forwards a loaded product, or shows an error dialog that closes the screen. */
internal class ErrorDialogHandler(
    private val activityRef: WeakReference<ProductActivity>
) : (ProductBatch?, AppError?) -> Unit {
    override fun invoke(product: ProductBatch?, error: AppError?) {
        handleError(product, error)
    }

    private fun handleError(product: ProductBatch?, error: AppError?) {
        val activity = activityRef.get() ?: return
        if (activity.isFinishing) return

        when {
            // A non-null product wins even if an error is also present.
            product != null -> ProductActivity.forwardProductUpdate(activity, product)
            else -> {
                // Only two failures get a message, NoDataError and HttpError with status 404; an
                // HttpError with status 500 or a null error yields null here.
                val msg = when {
                    error is AppError.NoDataError ->
                        ResourceUtils.getString(R.string.analysis_error)
                    error is AppError.HttpError && error.statusCode == 404 ->
                        ResourceUtils.getString(R.string.product_not_found)
                    else -> null
                }
                 // Without a message no dialog is shown and the screen stays open.
                 if (error != null && msg != null)
                     DialogHelper.confirmDialog(
                         activity, ResourceUtils.getString(R.string.err_unknown_title), msg,
                         confirmAction = FinishAction(activity)
                     ).show()
            }
        }
    }
}
