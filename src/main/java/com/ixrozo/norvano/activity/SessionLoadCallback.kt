package com.ixrozo.norvano.activity

import app.analytics2.ErrorLogger
import app.analytics2.SessionTracker
import app.analytics2.TrackingEvent
import app.features.SessionResponse
import app.ui.CustomerCodeResolver
import com.ixrozo.norvano.AppError
import com.ixrozo.norvano.SessionManager
import com.ixrozo.norvano.companyName
import com.ixrozo.norvano.contextName
import com.ixrozo.norvano.customerCode
import com.ixrozo.norvano.displayName
import com.ixrozo.norvano.fragments.ServerConnectionFragment
import com.ixrozo.norvano.isDemoMode
import com.ixrozo.norvano.isSso
import com.ixrozo.norvano.prefs
import com.ixrozo.norvano.privileges
import com.ixrozo.norvano.setUserAndCustomerCode
import java.lang.ref.WeakReference

class SessionLoadCallback(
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

        // Success needs a response and no error. Anything else goes to the lock screen below.
        if (response != null && error == null) {
            // The SSO flag is cleared on every successful load.
            activity.prefs.isSso = false
            val features = response.serverFeatures
            if (features != null) {
                SessionManager.updateSession(features)
            }
            // The customer code comes from prefs, not the response. It feeds both the hosting type
            // and the stored user pair.
            val customerCode = activity.prefs.customerCode
            val hosting = CustomerCodeResolver.getHostingMode(customerCode)
            SessionTracker.hostingType = hosting
            ErrorLogger.track(TrackingEvent.LoginEvent)
            val details = response.userDetails
            // Without user details, privileges, display name, user and locale keep their earlier
            // values.
            if (details != null) {
                activity.prefs.privileges = details.privileges.toSet()
                activity.prefs.displayName = details.displayName
                activity.prefs.setUserAndCustomerCode(details.username, customerCode)
                SessionManager.setLocaleName(details.region.localeName)
                SessionManager.setLanguage(details.language)
            }
            // These three are overwritten from the response on every success.
            activity.prefs.companyName = response.companyName
            activity.prefs.contextName = response.contextName
            activity.prefs.isDemoMode = response.demoMode
            SessionManager.startRefresh(true)
            activity.onSessionStarted()
            activity.setupNavigation()
            activity.showMainContent()
            activity.resetContent()
            // The post defers applyStatus to a later main-thread pass. lockScreenFragment is read
            // then, not now.
            activity.binding.panelSeven.post(
                SessionLoadAction(activity, response.demoMode)
            )
        } else {
            // On failure the lock screen is finished with the error, which is null when only the
            // response was missing.
            val controller = activity.fragmentManager.findFragmentByTag("LOCK_SCREEN_FRAGMENT")
            if (controller is ServerConnectionFragment) {
                controller.finishWithDefaults(error)
            }
        }
    }

    class SessionLoadAction(
        private val activity: MainActivity,
        private val isDemoMode: Boolean
    ) : () -> Unit {
        override fun invoke() {
            activity.applyStatus(
                isDemoMode,
                activity.lockScreenFragment != null
            )
        }
    }
}
