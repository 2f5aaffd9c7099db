/*
 * Completes a summary refresh. An error shows a dialog and reports false to the optional callback.
 * A success reports true, resets the sampling, reloads the summary fragment and shows the Summary,
 * Labs, Bookings and Received tabs.
 */
package com.ixrozo.norvano.activity

import com.ixrozo.norvano.AppError
import com.ixrozo.norvano.fragments.BlockSummaryFragment
import java.lang.ref.WeakReference

class SummaryRefreshCallback(
    private val activityRef: WeakReference<BlockActivity>,
    private val callback: ((Boolean) -> Unit)?
) : (AppError?) -> Unit {
    override fun invoke(error: AppError?) {
        val activity = activityRef.get() ?: return
        if (activity.isFinishing) return
        if (error != null) {
            BlockActivity.showDialog(activity, error)
            callback?.invoke(false)
        } else {
            // The callback runs before the sampling is reset and before the tabs change.
            callback?.invoke(true)
            activity.sampling.reset()
            // The match uses the exact class, so a subclass of BlockSummaryFragment held by the
            // adapter would not be found.
            activity.pageAdapter.fragments.values.find {
                it::class == BlockSummaryFragment::class
            }?.let { fragment -> (fragment as? BlockSummaryFragment)?.reload() }
            TabNavigator.showTabs(
                activity,
                listOf(
                    BlockActivity.Tab.Summary,
                    BlockActivity.Tab.Labs,
                    BlockActivity.Tab.Bookings,
                    BlockActivity.Tab.Received
                )
            )
        }
    }
}
