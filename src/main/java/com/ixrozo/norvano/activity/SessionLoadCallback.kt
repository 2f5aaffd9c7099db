/*
 * Completes a session load for MainActivity. On success it clears the SSO preference and restores
 * server features. It records the hosting type from the stored customer code and logs a login
 * event. It stores the user details, company, context and demo mode in prefs, starts a refresh and
 * rebuilds the main screen, then posts the status update so that it runs later. On failure it
 * hands the error to the lock-screen fragment if that fragment is present.
 */
package com.ixrozo.norvano.activity

import app.analytics2.ErrorLogger
import app.analytics2.SessionTracker
import app.analytics2.TrackingEvent
import app.features.SessionResponse
import app.ui.CustomerCodeResolver
import com.ixrozo.norvano.AppError
import com.ixrozo.norvano.SessionManager
import com.ixrozo.norvano.setCompanyName
import com.ixrozo.norvano.setContextName
import com.ixrozo.norvano.getCustomerCode
import com.ixrozo.norvano.setDisplayName
import com.ixrozo.norvano.fragments.ServerConnectionFragment
import com.ixrozo.norvano.setDemoMode
import com.ixrozo.norvano.setSso
import com.ixrozo.norvano.prefs
import com.ixrozo.norvano.setPrivileges
import com.ixrozo.norvano.setUserAndCustomerCode
import java.lang.ref.WeakReference

internal class SessionLoadCallback(
    private val activityRef: WeakReference<MainActivity>
) : (SessionResponse?, AppError?) -> Unit {

    override fun invoke(response: SessionResponse?, error: AppError?) {
        onSessionLoaded(response, error)
    }

    private fun onSessionLoaded(
        response: SessionResponse?,
        error: AppError?
    ) {
        val activity = activityRef.get()
        if (activity == null || activity.isFinishing) {
            return
        }

        if (response != null && error == null) {
            activity.prefs.setSso(false)
            val features = response.serverFeatures
            if (features != null) {
                SessionManager.restoreSession(features)
            }
            // The customer code comes from prefs, not from the response, and is written back
            // together with the username.
            val customerCode = activity.prefs.getCustomerCode()
            val hosting = CustomerCodeResolver.getHostingMode(customerCode)
            SessionTracker.setHostingType(hosting)
            ErrorLogger.track(TrackingEvent.LoginEvent)
            val details = response.userDetails
            // Without user details, the privileges, display name, locale and current user keep
            // their earlier values.
            if (details != null) {
                activity.prefs.setPrivileges(details.privileges.toSet())
                activity.prefs.setDisplayName(details.displayName)
                activity.prefs.setUserAndCustomerCode(details.username, customerCode)
                SessionManager.setLocaleName(details.region.localeIdentifier)
                SessionManager.currentUser = details.language
            }
            activity.prefs.setCompanyName(response.companyName)
            activity.prefs.setContextName(response.contextName)
            activity.prefs.setDemoMode(response.demoMode)
            SessionManager.startRefresh(true)
            activity.onSessionStarted()
            activity.setupNavigation()
            activity.showMainContent()
            activity.resetContent()
            // Posting to panelSeven defers applyStatus until that view's queue runs it, after the
            // setup calls above. The demo flag is taken from this response.
            activity.binding.panelSeven.post(
                SessionLoadAction(activity, response.demoMode)
            )
        } else {
            val controller = activity.supportFragmentManager.findFragmentByTag("LOCK_SCREEN_FRAGMENT")
            if (controller is ServerConnectionFragment) {
                // Unlike the loading callback, this passes on every error, including a 401.
                controller.finish(error)
            }
        }
    }

    class SessionLoadAction(
        private val activity: MainActivity,
        private val isDemoMode: Boolean
    ) : () -> Unit {
        override fun invoke() {
            // The second argument is true when a lock-screen fragment is still referenced at the
            // moment the posted action runs.
            activity.applyStatus(
                isDemoMode,
                activity.lockScreenFragment != null
            )
        }
    }
}
