/*
 * Runs the screen that creates or edits a block assessment, with the BlockHistoryDetails held as
 * operationData by OperationBaseScreen. When the data is restored it is saved as JSON, and
 * hasUnsavedChanges later compares against that copy. The form fragment is added once under a
 * fixed tag, and submitting checks the note rule before handing over to the summary fragment. Once
 * files are submitted, the data goes to ApiClient as a create or an update, depending on whether
 * it has an id. The callback then either closes the screen with a result or passes the error to
 * the summary. While the screen is resumed, location fixes for new assessments feed lastLocation,
 * and a location set in a note also replaces it.
 */
package com.ixrozo.norvano.activity

import android.content.Context
import android.content.Intent
import android.location.Address
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintSet
import com.ixrozo.norvano.ApiClient
import com.ixrozo.norvano.App
import com.ixrozo.norvano.AutoSizeTextView
import com.ixrozo.norvano.DialogHelper
import com.ixrozo.norvano.R
import com.ixrozo.norvano.ResourceUtils
import com.ixrozo.norvano.SessionManager
import com.ixrozo.norvano.fragments.AddBlockAssessmentFragment
import com.ixrozo.norvano.fragments.BlankFragment
import com.ixrozo.norvano.fragments.IAddBlockAssessmentListener
import com.ixrozo.norvano.fragments.NorvanoNoteFragment
import com.ixrozo.norvano.isAutoLocationEnabled
import com.ixrozo.norvano.preferences
import com.ixrozo.norvano.setGoneWhen
import app.form.formatAddress
import app.data.FeatureFlags
import app.data.LocationCallbacks
import app.data.LocationHelper
import app.data.MyLocation
import app.history.model.BlockHistoryDetails
import app.main.OperationBaseScreen
import app.model2.OperationType
import app.permission.LocationPermission
import app.ui.applyFragmentOps
import app.ui.setTextSizeSp
import app.ui.setTextViewColorRes
import java.lang.ref.WeakReference
import java.util.Date

class AddBlockAssessmentActivity :
      OperationBaseScreen<BlockHistoryDetails>(),
      IAddBlockAssessmentListener,
      LocationCallbacks {
    /**
     * Resolved once when the activity is constructed, so every call to getScreenTitle returns the
     * same string.
     */
    private val screenTitle: String = ResourceUtils.getString(R.string.block_assessments)

    override fun getScreenTitle(): String = screenTitle

    /**
     * Created on first use, which is the first onResume or onPause call.
     */
    private val locationTracker: LocationHelper by lazy { LocationHelper(this) }

    /**
     * Set in setupBackDateView from whether the data had an id, so onResume starts location
     * updates only for assessments that were new when the screen was set up.
     */
    private var isNewAssessment = false
    /**
     * Starts as the stored location and is replaced by each GPS fix and by the note's location; it
     * reaches operationData on submit only when the session allows block assessment location.
     */
    private var lastLocation: MyLocation? = null

    /**
     * Null whenever the current fragment is any other type, and onSubmit then does nothing.
     */
    private val addBlockFragment: AddBlockAssessmentFragment?
        get() = currentFragment as? AddBlockAssessmentFragment

    /**
     * True only when location permission is granted; onResume needs both this and
     * isLocationPermitted to be true.
     */
    private val isAddAssessmentEnabled: Boolean
        get() = LocationPermission.checkLocationPermission(this)

    private val isLocationPermitted: Boolean
        get() = isAutoLocationEnabled(this.preferences)

    /**
     * Does nothing if there is no summary fragment; otherwise the block runs after
     * finishWithDefaults, logs the pause and returns the added flag and the id, which may be null.
     */
    private fun finishWithResult(assessmentId: Int?) {
        summaryFragment?.finishWithDefaults(null) {
            presenter.logPause()

            Intent().apply {
                putExtra("HAS_BLOCK_ASSESSMENT_ADDED", true)
                putExtra("ADDED_ASSESSMENT_ID", assessmentId)
                // The result is set before finish so that it is delivered with the closing
                // activity.
                setResult(100, this)
                finish()
            }
        }
    }

    private fun startPresenter() {
        // An existing assessment logs a resume; a new one logs a start (StepTimer.logCancel sends
        // TrackingEvent.StartOperationEvent, "start_operation").
        if (operationData.id != null) {
            presenter.logResume()
        } else {
            presenter.logCancel()
        }
    }

    companion object {
        // Falls back to -1 when no resources are available
        private val REQUEST_CODE: Int =
            App.instance().resources?.getInteger(R.integer.add_block_assessment_request_code) ?: -1

        fun getRequestCode() = REQUEST_CODE

        fun createIntent(context: Context, blockAssessmentDetails: BlockHistoryDetails) =
            Intent(context, AddBlockAssessmentActivity::class.java).apply {
                putExtra("OPERATION_DATA", blockAssessmentDetails)
            }
    }

    override fun restoreOperationData(savedInstanceState: Bundle?) {
        super.restoreOperationData(savedInstanceState)
        // The copy is taken only when none exists yet, so edits made after loading count as
        // unsaved changes instead of becoming the new baseline.
        if (initJson.isEmpty()) {
            initJson = DataHolder.json.encodeToString(BlockHistoryDetails.serializer(), operationData)
        }
    }

    override fun setupBackDateView() {
        super.setupBackDateView()
        // The tag check stops a second form fragment from being stacked when the fragment manager
        // already holds one, for example after recreation.
        if (supportFragmentManager.findFragmentByTag("ADDED_FRAGMENT") == null) {
            supportFragmentManager.applyFragmentOps {
                add(containerView.id, AddBlockAssessmentFragment.create(), "ADDED_FRAGMENT")
            }
        }
        toolbar.setBackgroundResource(R.color.transparent_bg)
        // Uses the same canEdit flag as canBackDate, so the view is hidden exactly when backdating
        // is refused.
        backDateView.setGoneWhen(!operationData.canEdit)
        isNewAssessment = operationData.id == null
        lastLocation = operationData.location

        if (operationData.id != null) {
            titleView.text = ResourceUtils.getString(R.string.edit_block_assessment)
        }
    }

    override val contentContainer: ViewGroup
        get() = contentRoot

    override fun onSubmit() {
        val fragment = addBlockFragment ?: return
        // If a note is required then guard
        if (operationData.baseOperation.isNoteRequired &&
                operationData.attachments.isEmpty() &&
                fragment.getVisibleFields().isEmpty()
        ) {
            // The alert appears only when a note is required and there are no attachments and no
            // visible fields. For example, a required note with zero attachments and one visible
            // field passes straight to the summary.
            DialogHelper.createAlertDialog(
                    context = this,
                    title = ResourceUtils.getString(R.string.alert),
                    message = ResourceUtils.getString(R.string.note_compulsory)
            ).show()
            return
        }
        // Submission continues only past the guard above, through the summary fragment.
        resetSummaryFragment()
    }

    override fun applyNoteConfig(config: NorvanoNoteFragment.Config) {
        super.applyNoteConfig(config)
        // Both the tracked and the stored location take the note's value, so it wins over earlier
        // GPS fixes until the next onLocationChanged.
        lastLocation = config.noteMeta.location
        operationData.location = config.noteMeta.location
    }

    override fun onDiscard() {
    }

    override fun onDismiss() {
    }

    override fun getNoteType(): OperationType = OperationType.BlockAssessment

    override fun canBackDate(): Boolean = operationData.canEdit

    override fun showNoteWithCallback(config: NorvanoNoteFragment.Config, navigateBack: () -> Unit) {
        // Returning from the note keeps the note id and the attachments.
        navigateBack()
    }

    override fun onCreateContent() {
        super.onCreateContent()
        // The block name is placed inside the toolbar, and the toolbar's height is fixed so the
        // text has room.
        AutoSizeTextView(this).apply {
                id = R.id.block_name
                text = operationData.blockName
                gravity = Gravity.CENTER
                setTextSizeSp(19f)
                setTextViewColorRes(R.color.toolbar_title)
            }
            .also {
                val layoutParams = toolbar.layoutParams
                val resources = App.instance().resources
                // 36dp, or 36px when no resources are available
                layoutParams.height = if (resources != null) {
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36f, resources.displayMetrics).toInt()
                } else {
                    36
                }
                toolbar.addView(it)
            }

        // Copies the current constraints, pins the container's top to the toolbar's bottom and
        // applies them, so the content sits below the enlarged toolbar.
        ConstraintSet().run {
            clone(rootLayout)
            connect(containerView.id, ConstraintSet.TOP, toolbar.id, ConstraintSet.BOTTOM)
            applyTo(rootLayout)
        }
    }

    override val assessment: BlockHistoryDetails get() = operationData

    override fun onFilesSubmitted(confirmedExceptions: Set<*>) {
        super.onFilesSubmitted(confirmedExceptions)
        // Product mode needs both an unsynced state and allocation planning. A synced session
        // gives NonProduct whatever the planning is.
        val blockHistoryMode = when {
            SessionManager.isStateSynced.not() && SessionManager.hasAllocationPlanning() ->
            BlockHistoryDetails.Mode.Product
            else -> BlockHistoryDetails.Mode.NonProduct
        }
        // determine data to be submitted
        val existingId = operationData.id
        // When the setting is off, the location stays as applyNoteConfig or the loaded data left
        // it, and GPS fixes are not sent.
        if (SessionManager.hasBlockAssessmentLocation()) {
            operationData.location = lastLocation
        }
        // The callbacks hold only a weak reference, and they ignore the response if the activity
        // is gone or already finishing.
        val weakRef = WeakReference<AddBlockAssessmentActivity>(this)
        if (existingId == null) { // new assessment
            operationData.mode = blockHistoryMode
            ApiClient
                .createBlockAssessment(operationData) { aasmtcreated, error ->
                    weakRef.get()?.takeIf { it.isFinishing.not() }?.let { activity ->
                        if (error == null && aasmtcreated != null) {
                            // The new id from the response goes back to the caller.
                            activity.finishWithResult(aasmtcreated.assessmentId)
                        } else {
                            // On failure the summary fragment receives the error and the screen
                            // stays open.
                            activity.summaryFragment?.finishWithDefaults(error)
                        }
                    }
                }
        } else { // editing assessment
            operationData.mode = blockHistoryMode
            ApiClient
                .updateBlockAssessmentDetails(operationData) { blkHistoryResponse, error ->
                    weakRef.get()?.takeIf { it.isFinishing.not() }?.let { activity ->
                        if (error == null && blkHistoryResponse != null) {
                            // An update returns no new id, so the id captured before the request
                            // is reported.
                            activity.finishWithResult(existingId)
                        } else {
                            activity.summaryFragment?.finishWithDefaults(error)
                        }
                    }
                }
        }
    }

    /**
     * Attachments can be deleted only for assessments that already have an id.
     */
    override fun canAttachFiles(): Boolean = operationData.id != null

    override fun openNotesAndAttachments(attachments: ArrayList<OperationAttachment>) {
        val canGeolocate = SessionManager.hasFileGeolocation()
        // An edit depends on the file metadata update permission, while a new assessment reuses
        // the geolocation flag.
        val canLocate = if (operationData.id != null) {
            SessionManager.hasFileMetadataUpdate()
        } else {
            canGeolocate
        }
        // File tags are updated only when geolocation is allowed and the assessment already
        // exists. The config is sent only if the host's first child fragment is a BlankFragment;
        // otherwise nothing opens.
        NorvanoNoteFragment.Config(
                noteId = operationData.baseOperation.noteId,
                noteMeta = NorvanoNoteFragment.NoteMeta(
                        who = operationData.baseOperation.who,
                        location = operationData.location,
                        onDate = operationData.assessBy,
                        vintage = operationData.vintage
                ),
                attachments = attachments,
                attachmentMeta = NorvanoNoteFragment.AttachmentMeta(),
                locationMeta = NorvanoNoteFragment.LocationMeta(
                        enableLocation = SessionManager.hasBlockAssessmentLocation(),
                        canGeolocate = canGeolocate,
                        updateFileTag = canGeolocate && operationData.id != null,
                        canLocate = canLocate
                ),
                canDelete = canAttachFiles(),
                currentVesselId = operationData.baseOperation.vesselId
        ).also {
            (hostFragment.childFragmentManager.fragments[0] as? BlankFragment)?.navigateToNote(it)
        }
    }

    override fun getTitleText(): String =
        if (operationData.id != null) {
            ResourceUtils.getString(R.string.edit_block_assessment)
        } else {
            ResourceUtils.getString(R.string.new_block_assessment)
        }

    /**
     * Encodes the current data again and compares it with initJson, so any serialized change,
     * including a location set from a note, counts as unsaved.
     */
    override val hasUnsavedChanges: Boolean
        get() = DataHolder.json.encodeToString(BlockHistoryDetails.serializer(), operationData) != initJson

    // Location changed callback
    override fun onLocationChanged(latitude: Double, longitude: Double, address: Address?) {
        val formattedAddress = if (address != null) {
            formatAddress(address)
        } else {
            null
        }
        // A fix without an address still updates the coordinates, with a null address text.
        lastLocation = MyLocation(latitude, longitude, formattedAddress)
    }

    override fun hasNotes(): Boolean = true

    override fun onPause() {
        super.onPause()
        // Updates stop whenever the screen is paused, and onResume decides again whether to
        // restart them.
        locationTracker.stopLocationUpdates()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        // With an invalid session neither the operation date nor the presenter is set up.
        if (!isSessionValid()) return

        // The operation date is set to the current time before the presenter logs a start or a
        // resume.
        operationDate = Date()
        startPresenter()
    }

    override fun onResume() {
        super.onResume()

        if (!isSessionValid()) return

        // Updates run only when the feature flag, the auto-location preference, the permission and
        // device location are all on, and the assessment is new. Editing an existing assessment
        // always falls through to stop them.
        if (FeatureFlags.hasLocation() && isLocationPermitted && isAddAssessmentEnabled) {
            if (locationTracker.getLocationEnabled() && isNewAssessment) {
                locationTracker.startLocationUpdates()
                // Returning here skips the stop call below, so the updates that just started keep
                // running.
                return
            }
        }
        locationTracker.stopLocationUpdates()
    }
}
