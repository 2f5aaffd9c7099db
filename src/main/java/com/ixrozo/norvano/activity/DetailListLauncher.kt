/*
 * Handles the result of a field-model request for ProductActivity. If the activity still exists
 * and is not finishing, it opens DetailListActivity for the returned model. Otherwise a failure is
 * passed to ProductActivity's launch.
 */
package com.ixrozo.norvano.activity

import app.model2.FieldModel
import com.ixrozo.norvano.AppError
import java.lang.ref.WeakReference

class DetailListLauncher(
    private val activityRef: WeakReference<ProductActivity>
) : (FieldModel?, AppError?) -> Unit {
    override fun invoke(fieldModel: FieldModel?, error: AppError?) {
        val activity = activityRef.get()
        // The activity is held weakly so a pending callback does not keep it alive, and nothing
        // runs once it is gone or closing.
        if (activity == null || activity.isFinishing) return

        // A null model counts as a failure even with no error, so launch can receive a null error.
        if (fieldModel == null || error != null) {
            ProductActivity.Companion.launch(activity, error)
            return
        }

        activity.startActivity(
            DetailListActivity.createIntent(
                activity,
                fieldModel,
                activity.product.id,
                activity.product.batchHasMovableVessels
            )
        )
    }
}
