/*
 * Holds the signed-in session's server features in one process-wide object, answers feature checks
 * from them and keeps them fresh. refresh fetches the current session through ApiClient, updates
 * the locale and current user from the user details, then stores the features with applySession,
 * which stamps the creation time and mirrors them into SessionTracker. startRefresh builds a new
 * Timer and CallbackTask whose callback calls refresh every five minutes, and the running and
 * sessionSet flags let stopRefresh, resumeRefresh and reset drive that cycle. Listeners added with
 * addListener hear when currentUser is set to a non-null language.
 */
package com.ixrozo.norvano

import network.RequestHandle
import util.LocaleUtils
import app.analytics2.SessionTracker
import app.features.PlanInfo
import app.features.RegionalDetails
import app.features.ServerFeatures
import app.model2.Language
import java.util.Locale
import java.util.Timer
import java.util.TimerTask

object SessionManager {
    /**
     * Wall-clock millis when the session was last stored; null means none, which makes
     * isRefreshDue return true.
     */
    private var sessionCreation: Long? = null

    private var session: ServerFeatures? = null

    /** Stores the session, stamps its creation time and caches or clears it. */
    private fun applySession(value: ServerFeatures?) {
        session = value
        updateSessionCreation()
        if (value != null) {
            cacheSession(value)
        } else {
            clearCachedSession()
        }
    }

    private val status: PlanInfo?
        get() = session?.plan

    val sessionDetails: RegionalDetails.MetricScheme?
        get() = session?.regionalDetails?.metricScheme

    val sessionName: String?
        get() = session?.contextName

    /**
     * First assigned in reallocTracker; stopRefresh reaches it only when running is true, which
     * only startRefresh sets, after that call.
     */
    private lateinit var task: CallbackTask

    /**
     * running marks an active timer; sessionSet records that a session was started or restored and
     * gates both stopRefresh and resumeRefresh.
     */
    private var running: Boolean = false
    private var sessionSet: Boolean = false

    private var trackerTimer: Timer? = null
    private var taskRequest: RequestHandle? = null

    val locale: Locale
        get() = LocaleUtils.getLocaleFromName(localeName)

    private var localeName = "en_US"

    var currentUser: Language? = null
        set(value) {
            field = value
            for (listener in sessionListeners) {
                // A null value returns from the setter at the first listener, so listeners only
                // ever get non-null languages, although the field is still updated.
                listener.onSessionChanged(value ?: return)
            }
        }

    /** Refresh interval in milliseconds (five minutes). */
    private val timerIteration: Long
        get() = 300000L

    /** Starts the periodic session refresh; with [fromNow] the first run waits one interval. */
    fun startRefresh(fromNow: Boolean) {

        // A TimerTask cannot be scheduled twice and a cancelled Timer takes no new tasks, so every
        // start makes a fresh timer and task.
        reallocTracker()

        // Example: fromNow true waits 300000 ms before the first refresh, false runs one at once;
        // both then repeat every 300000 ms.
        val delay =  if (fromNow) timerIteration else 0L
        trackerTimer?.schedule(task, delay, timerIteration)

        running = true
        sessionSet = true
    }

    fun stopRefresh() {
        if (sessionSet && running) {
            running = false
            trackerTimer?.cancel()
            task.cancel()
            // Also cancels any session request that refresh still has in flight.
            taskRequest?.cancel()
        }
    }


    /* Refresh the stored user session. */
    fun refresh(
        force: Boolean = false,
        completion: ((redirect: Boolean, err: AppError?) -> Unit)? = null,
    ) {
        val api = ApiClient
        // With no auth token nothing is fetched; completion reports no redirect and no error.
        if (!api.hasAuthToken()) {
            completion?.invoke(false, null)
            return
        }
        // Timer ticks call refresh with force false, so after a recent refresh a tick does nothing
        // until the isRefreshDue window has passed.
        if (!isRefreshDue() && !force) {
            completion?.invoke(false, null)
            return
        }

        taskRequest =
            api.getCurrentSession { res, err ->
                if (err != null) {
                    var shouldRedirect = false
                    // Only a 404 clears the stored session and cached properties and asks for a
                    // redirect; other errors leave the session untouched.
                    if (err is AppError.HttpError && err.statusCode == 404) {
                        applySession(null)
                        shouldRedirect = true
                    }
                    completion?.invoke(shouldRedirect, err)
                    return@getCurrentSession
                }
                val features = res?.serverFeatures
                // A response without server features changes nothing and passes no error on.
                if (res == null || features == null) {
                    completion?.invoke(false, null)
                    return@getCurrentSession
                }
                val details = res.userDetails
                if (details != null) {
                    setLocaleName(details.region.localeIdentifier)
                    val user = currentUser
                    // currentUser is reassigned only when the locale identifier differs, so
                    // listeners are not notified for an unchanged language.
                    if (user == null || user.localeIdentifier != details.language.localeIdentifier) {
                        currentUser = details.language
                    }
                }
                // applySession restamps sessionCreation, which restarts the isRefreshDue window.
                applySession(features)
                // The first argument is true both here on success and on the 404 path; callers
                // tell the two apart by err.
                completion?.invoke(true, null)
                println("Current time is ${System.currentTimeMillis()}  ${features.supportedFeatures}")
            }

    }

    private fun cacheSession(session: ServerFeatures) {
        SessionTracker.updateFromResponse(session)
    }

    /** Sets the session without clearing the cache when it is null. */
    fun restoreSession(value: ServerFeatures?) {
        // Unlike applySession, a null value leaves sessionCreation, sessionSet and the
        // SessionTracker properties as they were; a non-null one sets sessionSet so resumeRefresh
        // can start the timer.
        session = value
        if (value != null) {
            updateSessionCreation()
            sessionSet = true
        }
        session?.let { cacheSession(it) }
    }

    fun resumeRefresh(willIterate: Boolean) {
        // Restarts only after a stop or a restore; reset clears sessionSet, so nothing resumes
        // until startRefresh or restoreSession runs again.
        if (sessionSet && !running) {
            startRefresh(willIterate)
        }
    }

    fun hasLabBarcodes(): Boolean = supports(ServerFeatures.FeatureKey.LAB_BARCODES)

    fun hasMireVel(): Boolean = supports(ServerFeatures.FeatureKey.MOVE_BARRELS)

    fun hasLiveOperationPress(): Boolean = supports(ServerFeatures.FeatureKey.LIVE_OPERATION_PRESS)

    fun hasInventoryStock(): Boolean = supports(ServerFeatures.FeatureKey.INVENTORY_STOCK)

    fun hasLiveOperationTopping(): Boolean = supports(ServerFeatures.FeatureKey.LIVE_OPERATION_TOPPING)

    fun hasLiveOperationTransfers(): Boolean = supports(ServerFeatures.FeatureKey.LIVE_OPERATION_TRANSFERS)

    fun hasWorkorderListWineryFilter(): Boolean =
        supports(ServerFeatures.FeatureKey.WORKORDER_LIST_WINERY_FILTER)

    fun supports(supportedFeatures: ServerFeatures.FeatureKey): Boolean {
        // Without a session every feature reads as unsupported.
        val supported = session?.supportedFeatures ?: return false
        return supported.contains(supportedFeatures)
    }

    val isStateSynced: Boolean
        get() {
            val info = status ?: return false
            // Only a BoutiquePlan counts; a missing session or plan gives false.
            return info.planType is PlanInfo.PlanType.BoutiquePlan
        }

    /**
     * True only when all eight of these features are unsupported, so a null session also gives
     * true.
     */
    fun hasNoLiveOperations(): Boolean = !hasLiveOperationAdditions() &&
        !hasLiveOperationBottling() &&
        !hasLiveOperationBulkDispatch() &&
        !hasLiveOperationFermentActivity() &&
        !hasLiveOperationTopping() &&
        !hasLiveOperationTransfers() &&
        !hasLiveOperationPress() &&
        !hasMireVel()

    fun isRefreshDue(): Boolean {
        val last = sessionCreation ?: return true
        val elapsed = System.currentTimeMillis() - last
        // The refresh falls due 2 s before a full interval: elapsed 298000 ms or more counts, so a
        // tick that fires slightly early still refreshes.
        return elapsed >= timerIteration - 2 * 1000
    }

    interface SessionListener {
        fun onSessionChanged(user: Language)
    }

    /**
     * A HashSet, so adding the same listener twice keeps one entry and returns false; notification
     * order is undefined.
     */
    private val sessionListeners = HashSet<SessionListener>()

    fun addListener(listener: SessionListener): Boolean = sessionListeners.add(listener)

    fun removeListener(listener: SessionListener): Boolean = sessionListeners.remove(listener)


    fun setLocaleName(identifier: String) {
        localeName = identifier
        // Date formats are reloaded right after localeName changes; locale is recomputed from
        // localeName on every read.
        DateFormats.reloadForLocale()
    }

    /**
     * TimerTask that runs an optional callback on the Timer's own background thread; with no
     * callback set a tick does nothing.
     */
    class CallbackTask() : TimerTask() {
        private var callback: (() -> Unit)? = null

        private fun onExecuted() {
            callback?.let { it() }
        }

        fun setCallback(callback: (() -> Unit)?) {
            this.callback = callback
        }

        override fun run() {
            onExecuted()
        }

    }

    fun isSignedOut(): Boolean {
        return session == null
    }

    fun reset() {
        taskRequest?.cancel()
        session = null
        sessionCreation = null
        // Session and timestamp are cleared directly rather than through applySession; sessionSet
        // is cleared only after stopRefresh, which acts only while it is still true.
        stopRefresh()
        sessionSet = false
        clearCachedSession()
    }

    private fun clearCachedSession() {
        SessionTracker.clearProperties()
    }

    private fun reallocTracker() {
        trackerTimer?.cancel()
        trackerTimer = Timer()
        task = CallbackTask()
        task.setCallback {
            // Default arguments give force false and no completion, so each tick is subject to
            // isRefreshDue.
            refresh()
        }
    }

    private fun updateSessionCreation() {
        sessionCreation = System.currentTimeMillis()
    }

    fun hasLiveOperationAdditions(): Boolean = supports(ServerFeatures.FeatureKey.LIVE_OPERATION_ADDITIONS)

    fun hasAllocationPlanning(): Boolean = supports(ServerFeatures.FeatureKey.ALLOCATION_PLANNING)

    fun hasWorkorderJobAttachments(): Boolean =
        supports(ServerFeatures.FeatureKey.WORKORDER_JOBS_ATTACHMENTS)

    fun hasBackDateLabResults(): Boolean = supports(ServerFeatures.FeatureKey.BACK_DATE_LAB_RESULTS)

    fun hasBackDateLiveOperations(): Boolean =
        supports(ServerFeatures.FeatureKey.BACK_DATE_LIVE_OPERATIONS)

    fun hasBarrelNotes(): Boolean = supports(ServerFeatures.FeatureKey.BARREL_NOTES)

    fun hasBlockAssessments(): Boolean = supports(ServerFeatures.FeatureKey.BLOCK_ASSESSMENTS)

    fun hasBlockAssessmentLocation(): Boolean =
        supports(ServerFeatures.FeatureKey.BLOCK_ASSESSMENT_LOCATION)

    fun hasBlockTags(): Boolean = supports(ServerFeatures.FeatureKey.BLOCK_TAGS)

    fun hasBookingsListWineryFilter(): Boolean =
        supports(ServerFeatures.FeatureKey.BOOKINGS_LIST_WINERY_FILTER)

    fun hasLiveOperationBottling(): Boolean = supports(ServerFeatures.FeatureKey.LIVE_OPERATION_BOTTLING)

    fun hasLiveOperationBulkDispatch(): Boolean =
        supports(ServerFeatures.FeatureKey.LIVE_OPERATION_BULK_DISPATCH)

    fun hasSendDeliveryDocket(): Boolean = supports(ServerFeatures.FeatureKey.SEND_DELIVERY_DOCKET)

    fun hasLiveOperationFermentActivity(): Boolean =
        supports(ServerFeatures.FeatureKey.LIVE_OPERATION_FERMENT_ACTIVITY)

    fun hasFileMetadataUpdate(): Boolean = supports(ServerFeatures.FeatureKey.FILE_METADATA_UPDATE)

    fun hasFruitIntakeBinMode(): Boolean = supports(ServerFeatures.FeatureKey.FRUIT_INTAKE_BIN_MODE)

    fun hasFruitExtractionAllUncrushed(): Boolean =
        supports(ServerFeatures.FeatureKey.FRUIT_EXTRACTION_ALL_UNCRUSHED)

    // Under the names the block screens call them by: a block assessment's place, and editing the
    // place of a file already sent.
    fun getLocationEnabled(): Boolean = hasBlockAssessmentLocation()

    fun hasEditGeolocation(): Boolean = hasFileMetadataUpdate()

    fun hasFileGeolocation(): Boolean = supports(ServerFeatures.FeatureKey.FILE_GEOLOCATION)
}
