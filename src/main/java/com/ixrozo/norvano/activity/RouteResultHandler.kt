/*
 * Handles the stock lookup for a scanned barcode. If the activity is resumed, the found stock is
 * passed to stockClickHandler; otherwise it is saved in the shared pending holder. If no stock is
 * found, a basic scan error is shown, and its action hides the barcode view and re-enables
 * scanning.
 */
package com.ixrozo.norvano.activity

import app.stock.Stock
import com.ixrozo.norvano.AppError
import com.ixrozo.norvano.DialogHelper
import java.lang.ref.WeakReference
import kotlin.jvm.internal.Ref

class RouteResultHandler(
    private val activityRef: WeakReference<MainActivity>,
    private val resumed: Ref.BooleanRef,
    private val pending: Ref.ObjectRef<Stock?>,
    private val message: String
) : (Stock?, AppError?) -> Unit {

    override fun invoke(stock: Stock?, error: AppError?) {
        onResult(stock, error)
    }

    private fun onResult(stock: Stock?, error: AppError?) {
        val activity = activityRef.get() ?: return
        if (activity.isFinishing) {
            return
        }

        // The barcode lookup is completed with null and cleared inside the activity lock before
        // the result is routed, on both the found and the not-found paths.
        synchronized(activity) {
            activity.barcodeLookup?.complete(null)
            activity.barcodeLookup = null
            if (stock != null) {
                if (resumed.element) {
                    activity.stockClickHandler.invoke(stock)
                } else {
                    pending.element = stock
                }
            } else {
                DialogHelper.showScanErrorBasic(
                    activity,
                    error ?: AppError.OfflineError(),
                    message,
                    RouteViewAction(activity)
                )
            }
        }
    }
}
