/*
 * Reacts to loading-state changes for MainActivity. When loading starts, it marks the activity as
 * loading, shows the add button if add-wine is visible, and either leaves vessel mode or loads any
 * missing insights. It then starts a session refresh and posts a reset of content and navigation.
 * When loading ends with an error, it passes the error to the lock-screen fragment unless the
 * error is an HTTP 401. The weak reference decides whether any work runs, while owner is used
 * directly for the primary text and the posted reset.
 */
package com.ixrozo.norvano.activity

import app.ui.setVisibilities
import com.ixrozo.norvano.AppError
import com.ixrozo.norvano.postWithDelay
import com.ixrozo.norvano.SessionManager
import com.ixrozo.norvano.fragments.ServerConnectionFragment
import com.ixrozo.norvano.setGoneWhen
import java.lang.ref.WeakReference

class LoadingCallback(
    private val activityRef: WeakReference<MainActivity>,
    private val owner: MainActivity
) : (Boolean, AppError?) -> Unit {

    override fun invoke(loading: Boolean, error: AppError?) {
        onLoadingChanged(loading, error)
    }

    private fun onLoadingChanged(
        loading: Boolean,
        error: AppError?
    ) {
        val activity = activityRef.get()
        if (activity == null || activity.isFinishing) {
            return
        }

        if (loading) {
            activity.isLoading = true
            val unlocking = activity.isAddWineVisible
            if (unlocking) {
                activity.binding.insightBinding.addButton.setGoneWhen(false)
            }
            // Leaving vessel mode restores the primary text and, if bookings are allowed, shows
            // that card. Bookings are loaded only when no count is stored and insights may be
            // shown. The work-orders insight is loaded only in the non-vessel branch.
            if (activity.isVesselModeActive) {
                activity.isVesselModeActive = false
                setVisibilities(Pair(owner.binding.primaryText, true))
                if (activity.isBookingsInsightAllowed) {
                    activity.bookingsInsightCard.setGoneWhen(false)
                    if (activity.bookingsInsight.count == null && activity.canShowInsights) {
                        activity.loadBookingsInsight()
                    }
                }
            } else {
                if (activity.workOrdersInsightData.count == null && activity.canShowInsights) {
                    activity.loadWorkOrdersInsight()
                }
                if (activity.bookingsInsight.count == null && activity.canShowInsights) {
                    activity.loadBookingsInsight()
                }
            }
            SessionManager.startRefresh(true)
            owner.postWithDelay(0f, AnimationEndAction(activity))
        } else {
            // A finished load with no error does nothing here.
            val controller = activity.supportFragmentManager.findFragmentByTag("LOCK_SCREEN_FRAGMENT")
            if (controller is ServerConnectionFragment) {
                if (error != null) {
                    // An unauthorized answer leaves the lock screen as it is
                    if (error is AppError.HttpError && error.statusCode == 401) {
                        return
                    }
                    controller.finish(error)
                }
            }
        }
    }

    class AnimationEndAction(private val activity: MainActivity) : () -> Unit {
        override fun invoke() {
            activity.resetContent()
            activity.resetNavigation()
        }
    }
}
