/*
 * Runs an Operation as a sequence of step fragments in a ViewPager with swiping off, so steps
 * change through the segment control, footer buttons, search text, validation or restore. The
 * operation comes from config.data and must implement StepperHost, whose OperationStepperConfig
 * fills the top text, segments, instructions and buttons. movedToTargetPage validates the step
 * being left, logs the step delta and moves the pager; once the pager settles, onStepChanged
 * refreshes the scan button, menu, instructions and buttons. Next on the last step validates all
 * steps and, when allowed, opens the summary. Step index, edit mode, start time and flagged steps
 * survive recreation.
 */
package app.main

import android.animation.LayoutTransition
import android.content.Intent
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Parcelable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.Menu
import android.view.MenuItem
import android.view.ViewGroup
import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.viewpager.widget.ViewPager
import app.data.FeatureFlags
import app.ui.deleteAttachmentFiles
import app.form.StringCallback
import app.labels.ListType
import app.loadup.ExitAction
import app.model2.BaseStatus
import app.model2.Task
import app.model2.Operation
import app.model2.OperationDataHolder
import app.model2.SimpleSearchResult
import app.model2.SpotlightModel
import app.model2.StartMode
import app.model2.StepTimer
import app.model2.OperationSection
import androidx.navigation.Navigation
import app.permission.CameraPermission
import app.stock2.Area
import app.tabs.CommandFragmentPagerAdapter
import network.RequestHandle
import app.res.DrawableResolver
import theme.ColorResolver
import app.ui.binding.MainScreenBinding5
import com.google.firebase.analytics.FirebaseAnalytics
import com.ixrozo.norvano.App
import com.ixrozo.norvano.AppScreen
import com.ixrozo.norvano.BarcodeLookup
import com.ixrozo.norvano.BarcodeNameResolver
import com.ixrozo.norvano.BitmapUtils
import com.ixrozo.norvano.DialogHelper
import com.ixrozo.norvano.Navigator
import com.ixrozo.norvano.R
import com.ixrozo.norvano.ScannerController
import com.ixrozo.norvano.SessionManager
import com.ixrozo.norvano.activity.AreaBarcodeScanningActivity
import com.ixrozo.norvano.activity.DataHolder
import com.ixrozo.norvano.activity.LiveSearchHost
import com.ixrozo.norvano.activity.SimpleBarcodeScannerActivity
import com.ixrozo.norvano.addMenuItemWithIcon
import com.ixrozo.norvano.appendSpannedText
import com.ixrozo.norvano.dp
import com.ixrozo.norvano.fadeTo
import com.ixrozo.norvano.fragments.BlankFragment
import com.ixrozo.norvano.fragments.IBackDateListener
import com.ixrozo.norvano.fragments.IMapEditListener
import com.ixrozo.norvano.fragments.IOperationValidator
import com.ixrozo.norvano.fragments.LiveSearchFragment
import com.ixrozo.norvano.fragments.NorvanoNoteFragment
import com.ixrozo.norvano.fragments.NorvanoSpotlightFragment
import com.ixrozo.norvano.getLocalizedString
import com.ixrozo.norvano.setGoneWhen
import com.ixrozo.norvano.lerp
import com.ixrozo.norvano.postWithDelay
import com.ixrozo.norvano.showConfirmDialog
import com.ixrozo.norvano.summaryPage.fragments.OperationSummarySubmitFragment
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable
import java.lang.ref.WeakReference
import java.util.Date
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.view.animation.DecelerateInterpolator
import com.ixrozo.norvano.AutoSizeTextView
import com.ixrozo.norvano.animatePulse

abstract class OperationStepperActivity<C : NorvanoBaseActivity.ActivityConfig> : NorvanoBaseActivity<C>(), BulkDispatchContract, HostActivity,
    LiveSearchFragment.OnLiveSearchInteractionListener, OperationDataHolder,
    IBackDateListener, OperationSummarySubmitFragment.OnProcessSummaryListener, IMapEditListener,
    NorvanoNoteFragment.INorvanoNoteFragmentListener, FieldOperationValidator, Navigator,
    BarcodeLookup.BarcodeLookupListener {
    /**
     * Set in initContent on first creation, or restored from saved state; a null value there marks
     * a fresh start and triggers start logging.
     */
    private var operationStart: Date? = null
    /**
     * Seeded in loadConfig from the operation date, 0 when there is none; setMinDate writes it and
     * clearBackDate resets it to 0.
     */
    private var backdateMillis: Long = 0
    /**
     * Handle from registerOperationTimer; cancelled when files are submitted and when the activity
     * is destroyed.
     */
    private var operationTimer: RequestHandle? = null

    /**
     * Zero-based index of the shown step, saved as STEP_NUMBER; getStepNumber reports it one
     * higher.
     */
    private var currentStep = 0
    private var isEditMode = false
    /**
     * Steps that carried a warning before recreation; setupStepControl re-flags them, and
     * onLayoutReady uses the list to choose between silent and flagging validation.
     */
    private var stepperErrorIndexes: List<Int> = emptyList()
    /**
     * Gate for StringCallback pages. register lets one barcode through to the lookup and closes
     * the gate, and onFound or WeakActivityAction opens it again, so scans arriving during a
     * lookup are dropped.
     */
    private var scanPending = true

    private val scanResultHandler = BarcodeLookup()

    private val navController by lazy {
        Navigation.findNavController(this, R.id.nav_host_fragment)
    }

    /**
     * Its first child decides what is showing: a BlankFragment means the stepper itself, and
     * anything else a note or summary page on top, which back and home handling rely on.
     */
    protected val navHostFragment: NavHostFragment by lazy {
        supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
    }

    /**
     * Animates size changes inside the action bar; attached in initContent.
     */
    private val layoutTransition by lazy {
        LayoutTransition().apply { enableTransitionType(LayoutTransition.CHANGING) }
    }

    protected val topLeftText by lazy { binding.statusText }
    protected val separatorView by lazy { binding.divider }
    protected val stepControl by lazy { binding.segmentControl }
    protected val pager by lazy { binding.pager }
    // Below the toolbar, whose search title and save stay in view and tappable over a search.
    private val tabPageContainer by lazy { binding.container.findViewById<ViewGroup>(R.id.nav_host_fragment) }

    /**
     * Gets this activity as workOrder in loadConfig; every timing and section event below goes
     * through it.
     */
    private val analyticsTracker = StepTimer()

    override fun isDirectLaunch(): Boolean = true
    /**
     * Read once when the activity is constructed; isBackDateSet reports this value.
     */
    private val canEdit: Boolean = SessionManager.hasBackDateLiveOperations()

    private val tabPageToolbar by lazy { binding.panel.toolbar }

    /**
     * Inflated on first access; onCreate installs its root as the content view.
     */
    private val binding by lazy { MainScreenBinding5.inflate(layoutInflater) }

    var operationStarted: Date?
        get() = operationStart
        set(value) {
            operationStart = value
        }

    override var backDate: Long
        get() = backdateMillis
        set(value) {
            backdateMillis = value
        }

    override fun getStartDate(): Date? = operationStarted

    override fun setMinDate(millis: Long) {
        backDate = millis
    }

    override fun clearBackDate() {
        backDate = 0L
    }

    override fun isBackDateSet(): Boolean = canEdit

    override fun provideFragmentManager(): FragmentManager = supportFragmentManager

    /**
     * Null when the config carries no data; a non-null value that is not an Operation throws
     * ClassCastException.
     */
    private fun getOperation() = config.data as Operation?

    private fun setupFab() {
        // Called from onLayoutReady, once the current page is known, because the button's
        // visibility depends on that page.
        binding.fab.apply {
            setImageResource(BitmapUtils.scanIconRes())
            setOnClickListener { onScanClick() }
            setGoneWhen(shouldHideScanButton())
        }
    }

    private fun setupInstructions(config: InstructionConfig) {
        binding.titleText.text = config.instructionText
        binding.switcher.setGoneWhen(config.shouldHideInstruction)
    }

    private fun confirmExit() {
        // Asks for confirmation only when a note or attachment exists; otherwise leaves at once.
        if (hasUnsavedNotes()) {
            showConfirmDialog(2131952553) { exitStepper() }
        } else {
            exitStepper()
        }
    }

    /**
     * Selects the current step without animation, routes segment taps to movedToTargetPage and
     * re-applies saved warnings.
     */
    private fun setupStepControl(config: TabSegmentConfig) {
        val control = stepControl
        control.setGoneWhen(config.shouldHide)
        control.addSegments(config.segmentIcons)
        control.selectSegment(currentStep, false)
        control.onValueChangedListener = { movedToTargetPage(it) }
        for (index in stepperErrorIndexes) {
            stepControl.setSegmentWarning(index, true)
        }
    }

    // A valid step clears its warning; an invalid one is flagged unless the check is silent.
    private fun validateCurrentStep(silent: Boolean) {
        // Pages that are not validators are skipped. A valid page clears its warning, and an
        // invalid one is flagged with its errors shown. In silent mode an invalid page keeps
        // whatever warning it already had.
        val validator = currentFragment as? IOperationValidator ?: return
        if (validator.isValid()) {
            applyStepSelection(currentStep, false, validator)
        } else if (!silent) {
            applyStepSelection(currentStep, true, validator)
        }
    }

    private fun bindTopText(data: TopTextLayoutConfig?) = with(binding) {
        // With no config the whole top row is hidden.
        if (data == null) {
            buttonRow.setGoneWhen(true)
        } else {
            statusText.text = data.leftText
            statusText.setGoneWhen(data.shouldLeftGone)

            subtitleText.text = data.rightText
            subtitleText.setGoneWhen(data.shouldRightGone)

            separatorView.setGoneWhen(data.shouldHideSeparator)
        }
    }

    /**
     * Turned off while the pager scrolls, so no second move starts mid-animation; onStepChanged
     * turns them back on.
     */
    private fun setControlsEnabled(enabled: Boolean) {
        binding.primaryButton.isEnabled = enabled
        binding.secondaryButton.isEnabled = enabled
        stepControl.isUserInteractionEnabled = enabled
    }

    private fun setupViewPager() {
        pager.adapter = stepAdapter
        pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
                // 0 is the idle state: the page has settled
                if (state == 0) {
                    // The step refresh waits for the settled state rather than onPageSelected, so
                    // it runs after the move animation.
                    onStepChanged()
                } else {
                    setControlsEnabled(false)
                }
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
            }
        })
        // Swipes cannot change steps, which keeps every move inside movedToTargetPage and its
        // validation.
        pager.pagingEnabled = false
        // Keeps every step fragment alive, so their input and validation state survive moves; with
        // four steps the limit is 3. ViewPager raises a limit below 1 to 1, as happens with a
        // single step.
        pager.offscreenPageLimit = stepAdapter.count - 1
    }

    private fun exitStepper() {
        // Logs a cancel in live mode before finishing.
        operationTimerStop()
        finish()
    }

    private fun launchBarcodeScanner() {
        // Area scanning for StringCallback pages; handleActivityResult picks up the result by
        // SCAN_VIEW_ID.
        startActivityForResult(
            AreaBarcodeScanningActivity.createIntent(this, false),
            AreaBarcodeScanningActivity.SCAN_VIEW_ID
        )
    }

    private fun launchScannerForCurrentPage() {
        // Navigator is checked first, so a page implementing both gets the simple scanner; a page
        // with neither starts nothing.
        when (currentFragment) {
            is Navigator -> launchSimpleBarcodeScanner()
            is StringCallback -> launchBarcodeScanner()
        }
    }

    private fun openNotes() {
        // Needs an operation; the cast to StepperHost throws ClassCastException when the operation
        // does not implement it.
        val operation = getOperation() ?: return
        val feature = if ((operation as StepperHost).stepperConfig.isAttachmentSupported) {
            OperationSection.NotesAndAttachments
        } else {
            OperationSection.Notes
        }
        // Logged as NotesAndAttachments or Notes, depending on whether the operation supports
        // attachments.
        analyticsTracker.logSectionOpened(feature)
        // An attachment list that is not an ArrayList reaches the editor as an empty list.
        val config = NorvanoNoteFragment.Config(
            operation.notes.stringValue,
            NorvanoNoteFragment.NoteMeta(true, null, null, operation.operationDate),
            operation.attachments as? ArrayList<Task> ?: ArrayList(),
            NorvanoNoteFragment.AttachmentMeta(),
            NorvanoNoteFragment.LocationMeta(
                false,
                false,
                SessionManager.hasFileGeolocation(),
                SessionManager.hasFileGeolocation()
            ),
            isReadOnly = false
        )
        (navHostFragment.childFragmentManager.fragments[0] as? BlankFragment)?.navigateToNote(config)
    }

    private fun launchSimpleBarcodeScanner() {
        startActivityForResult(
            Intent(this, SimpleBarcodeScannerActivity::class.java),
            SimpleBarcodeScannerActivity.requestCode
        )
    }

    private fun updateProgress(previousStep: Int, currentStep: Int) {
        // Logs the signed distance: moving from step 1 to 3 logs 2, from 3 to 1 logs -2, and
        // staying put logs nothing.
        if (previousStep != currentStep) {
            analyticsTracker.logStepCount(currentStep - previousStep)
        }
    }

    /**
     * On the last step the forward button reads as the finish action, and on the first step the
     * back button is hidden; with a single step both apply.
     */
    private fun updateButtons() {
        when {
            isLastStep() -> {
                binding.secondaryButton.text = getLocalizedString(R.string.operationStepperFinishAction)
            }

            else -> {
                binding.secondaryButton.text = getLocalizedString(R.string.next)
            }
        }
        binding.primaryButton.setGoneWhen(isFirstStep())
    }

    private fun updateStepInstructions(instructions: String, animated: Boolean = true) = with(binding.titleText) {
        // There are three cases. Text at rest fades to 0.3 alpha over 90 ms, then swaps and snaps
        // back to full alpha. Text already lifted by scrolling swaps at once and animates back to
        // full alpha and position over 180 ms. Without animation it swaps immediately.
        if (animated && translationY == 0f) {
            fadeTo(
                to = 0.3f,
                duration = 90L,
                end = {
                    text = instructions
                    translationY = 0f
                    alpha = 1f
                }
            )
        } else if (animated && translationY != 0f) {
            text = instructions
            animate().alpha(1f).translationY(0f).setDuration(180).start()
        } else {
            translationY = 0f
            text = instructions
            alpha = 1f
        }
    }

    /**
     * Returns Finish, so operationTimerFinish logs a finish in live mode.
     */
    private fun exitAction(): ExitAction = ExitAction.Finish

    // Finds the first invalid step; returns true when every step is valid.
    private fun validateAllSteps(): Boolean {
        var firstInvalidIndex = -1

        // Walks the steps in adapter order and stops at the first invalid validator.
        for (index in 0 until stepAdapter.count) {
            val fragment = stepAdapter.getItem(index)

            if (fragment is IOperationValidator && !fragment.isValid()) {
                firstInvalidIndex = index
                break
            }
        }

        if (firstInvalidIndex == -1) {
            return true
        }

        val targetFragment = stepAdapter.getItem(firstInvalidIndex) as? IOperationValidator

        // The method returns false without waiting for this callback. When the callback runs, an
        // invalid step already on screen is flagged in place. Otherwise the stepper moves there,
        // for example from step 0 to an invalid step 2, validating the step being left.
        targetFragment?.validate {
            if (currentStep == firstInvalidIndex) {
                applyStepSelection(firstInvalidIndex, true, targetFragment)
            } else {
                movedToTargetPage(firstInvalidIndex)
            }
        }
        return false
    }

    private fun shouldHideScanButton(): Boolean {
        val fragment = currentFragment
        // && binds tighter than ||: the button hides when the camera flag is off, or when the page
        // is neither a Navigator nor a StringCallback.
        return !FeatureFlags.isCameraOrExtra() || fragment !is Navigator && fragment !is StringCallback
    }

    /**
     * False when there is no operation, which turns the start, resume, cancel and finish logs into
     * no-ops.
     */
    private val isLiveMode get() = getOperation()?.operationMode == BaseStatus.Live

    // Lifts and fades the instruction text as the content scrolls.
    private fun updateInstructionScroll(scrollY: Int) {
        // Progress runs from 0 to 1 over the first 40.dp of scroll; the text rises up to 15.dp and
        // its alpha is 1 − √progress. At a scroll of 10.dp, progress is 0.25, the offset is
        // −3.75.dp and alpha is 0.5, so fading leads the lift.
        val progress = max(0f, min(1f, scrollY.toFloat() / 40.dp))
        val offset = lerp(0f, -(15.dp.toFloat()), progress)
        val liftedTitle = binding.titleText
        liftedTitle.translationY = offset
        liftedTitle.alpha = lerp(1f, 0f, sqrt(progress))
    }

    private fun isFirstStep() = currentStep == 0

    private fun isLastStep() = currentStep == stepAdapter.count - 1

    private fun onScanClick() {
        // Enterprise devices go to the scanner prompt instead of the camera. Elsewhere the scanner
        // starts now only when requestCameraPermission returns true; otherwise
        // onRequestPermissionsResult starts it after a grant.
        if (App.isEnterpriseDevice()) {
            ScannerController.showPromptIfNeeded(this)
        } else if (CameraPermission.requestCameraPermission(this)) {
            launchScannerForCurrentPage()
        }
    }

    private fun goPrevious() {
        if (isFirstStep()) {
            return
        }
        movedToTargetPage(currentStep - 1)
    }

    private fun submitOperation() {
        // && stops at a failed validation, so canFinishOperation is asked only once every step is
        // valid; the summary then opens only over the BlankFragment.
        if (validateAllSteps() && canFinishOperation()) {
            (navHostFragment.childFragmentManager.fragments[0] as? BlankFragment)?.navigateToSummary(
                OperationSummarySubmitFragment.Config(summaryTitle, midChar = submitDescription)
            )
        }
    }

    private fun goNext() {
        // Next moves forward, and on the last step submits instead.
        if (!isLastStep()) {
            movedToTargetPage(currentStep + 1)
        } else {
            submitOperation()
        }
    }

    private fun setBottomButtonsVisibility(isVisible: Boolean, animate: Boolean = true) = with(binding) {
        // Hiding slides the footer down by its own height, over 250 ms when animated; before
        // layout the height is 0, so hiding moves nothing.
        if (animate) {
            footer.animate()
                .translationY(if (!isVisible) footer.height.toFloat() else 0f)
                .setDuration(250)
                .start()
        } else if (isVisible) {
            footer.translationY = 0f
        } else {
            footer.translationY = footer.height.toFloat()
        }
    }

    private fun applyStepSelection(targetStep: Int, withErrors: Boolean, fragment: IOperationValidator) {
        // showErrors is called only when the step is flagged; clearing just removes the warning.
        stepControl.setSegmentWarning(targetStep, withErrors)
        if (withErrors) {
            fragment.showErrors()
        }
    }

    private fun bindButtons(buttonsData: ButtonConfig) = with(binding) {
        primaryButton.text = buttonsData.btnLeftText
        // Starts hidden; updateButtons shows it from the second step on.
        primaryButton.setGoneWhen(true)
        primaryButton.setOnClickListener { goPrevious() }
        secondaryButton.text = buttonsData.btnRightText
        secondaryButton.setOnClickListener { goNext() }
    }

    override fun register(newBarcode: String, handler: BarcodeNameResolver?) {
        // Navigator pages take the barcode and handler directly. StringCallback pages go through
        // the lookup once per open gate, without the handler. Other pages ignore it.
        when (val fragment = currentFragment) {
            is Navigator -> fragment.register(newBarcode, handler)
            is StringCallback -> if (scanPending) {
                scanPending = false
                scanResultHandler.onBarcodeScanned(newBarcode, false, BarcodeLookup.DeviceMode.Scanner)
            }
        }
    }

    /**
     * Shows the back-date end spotlight over the calendar, inside the binding's container.
     */
    override fun onCalendarBoundsChanged(calendarBounds: Rect, startTime: Long?) {
        val title = getLocalizedString(R.string.spotlightBackDateEndTitle)
        val description = getLocalizedString(R.string.spotlightBackDateEndDescription)
        val screen = AppScreen.BackdateOperation

        val spotlight = SpotlightModel(
            rect = calendarBounds,
            title = title,
            text = description,
            tooltip = screen,
            updatedDateTime = startTime
        )

        showToolTip(
            NorvanoSpotlightFragment.Data(listOf(spotlight), false),
            screen,
            binding.container.id
        )
    }

    override fun showError(title: String, prompt: String) {
        // The dialog callback holds only a weak reference, so it does not keep the activity alive;
        // confirming finishes the activity if it is still there.
        val reference = WeakReference(this)
        DialogHelper.confirmDialog(this, title, prompt) {
            reference.get()?.finish()
        }.show()
    }

    override fun getOverlayViewGroup(): ViewGroup = tabPageContainer

    /**
     * Both scroll callbacks feed the same instruction lift.
     */
    override fun onScrollChanged(position: Int, isAtTop: Boolean, scrollY: Int, isAtBottom: Boolean) {
        updateInstructionScroll(scrollY)
    }

    override fun onActionTracked() {
        analyticsTracker.logStepCompleted()
    }

    protected val currentFragment: Fragment
        get() = stepAdapter.activeFragment

    /**
     * The timer finish and then onSubmitted run only once the summary page finishes; with no
     * summary page neither runs.
     */
    protected fun submitSummary(onSubmitted: () -> Unit) {
        summaryFragment?.finish(null) {
            operationTimerFinish()
            onSubmitted()
        }
    }

    override fun onNoteConfigSaved(config: NorvanoNoteFragment.Config) {
        // Only the note text is stored here.
        getOperation()?.notes?.stringValue = config.text
    }

    protected open val submitDescription: CharSequence?
        get() = null

    protected fun onStepChanged() {
        setControlsEnabled(true)
        val fragment = currentFragment
        // The screen name comes from the page class, for example ScanFragment becomes ScanTab.
        FirebaseAnalytics.getInstance(this)
            .setCurrentScreen(this, null, fragment.javaClass.simpleName.replace("Fragment", "Tab"))
        binding.fab.setGoneWhen(shouldHideScanButton())
        // Rebuilds the menu through clearMenu, whose edit item depends on the page.
        invalidateOptionsMenu()
        // getOrNull skips the instruction update when the index is beyond the fragment list.
        stepAdapter.getFragments().getOrNull(currentStep)?.let {
            updateStepInstructions(it.instruction)
        }
        updateButtons()
    }

    protected open fun hasUnsavedNotes(): Boolean {
        // True with any note text or any attachment; false when there is no operation.
        val note: CharSequence? = getOperation()?.notes?.stringValue
        if (!note.isNullOrEmpty()) {
            return true
        }
        val attachments = getOperation()?.attachments ?: emptyList()
        return attachments.isNotEmpty()
    }

    override fun resetBackDate() {
        analyticsTracker.logSectionOpened(OperationSection.Backdate)
    }

    override fun getStepNumber(): Int = currentStep + 1

    protected open fun startMode(): StartMode = StartMode.NewStart

    override fun onTextSubmitted(text: String) {
        // When no page title matches, index is -1 and the stepper stays where it is.
        val index = stepAdapter.getFragments().indexOfFirst { it.tag == text }
        if (index < 0) return
        postWithDelay(0.1f) {
            movedToTargetPage(index)
        }
    }

    protected fun getCurrentStepIndex(): Int = currentStep

    protected val summaryFragment: OperationSummarySubmitFragment?
        get() = navHostFragment.childFragmentManager.fragments[0] as? OperationSummarySubmitFragment

    override fun onValidationRequested(silent: Boolean) {
        validateCurrentStep(silent)
    }

    override fun onSearchResultSelected(result: SimpleSearchResult?) {
        (currentFragment as? LiveSearchHost)?.onSearchResultSelected(result)
    }

    override fun onFragmentScrolled(fragment: BaseFragment2, scrollY: Int) {
        updateInstructionScroll(scrollY)
    }

    override val toolbar: Toolbar
        get() = tabPageToolbar

    override fun onFilesSubmitted(confirmedExceptions: Set<*>) {
        // The timer is cancelled even when there is no operation.
        operationTimer?.cancel()
        val operation = getOperation() ?: return
        // Non-String entries are dropped.
        operation.confirmedExceptions.addAll(confirmedExceptions.filterIsInstance<String>())
        // The operation date takes the value of getBackDateOrNull, and is cleared when that is
        // null.
        operation.operationDate = getBackDateOrNull()?.let { Date(it) }
    }

    override fun getCurrentStep(): ListType =
        getStepOperation(currentStep) ?: ListType.Unknown

    override fun handleActivityResult(requestCode: Int, data: Intent) {
        if (requestCode == SimpleBarcodeScannerActivity.requestCode) {
            // A simple-scan result goes through register like a hardware scan; a missing extra
            // ends handling quietly.
            val res = data.getStringExtra("simpleBarcodeResult") ?: return
            register(res, null)
        } else if (requestCode == AreaBarcodeScanningActivity.SCAN_VIEW_ID) {
            // Area results go straight to a StringCallback page, bypassing the scan gate.
            val res = data.getParcelableExtra<AreaBarcodeScanningActivity.Data>("RETURNED_STORAGE_AREA_DATA")
                ?: return
            (currentFragment as? StringCallback)?.onSelected(res.area, res.bay, res.displayedName)
        }
    }

    override fun finish() {
        // Deletes the files of a copied attachment list; nothing happens when there is no
        // operation.
        deleteAttachmentFiles((getOperation()?.attachments ?: emptyList()).toMutableList())
        super.finish()
    }

    override fun getFileItemsList(): MutableList<Task>? = getOperation()?.attachments?.toMutableList()

    override fun restoreState(savedInstanceState: Bundle) {
        // Keys match saveConfig; getInt and getBoolean give 0 and false for missing keys.
        currentStep = savedInstanceState.getInt("STEP_NUMBER")
        // The start time is restored only when it was saved, so a null start later tells
        // initContent this is a fresh start.
        if (savedInstanceState.containsKey("OPERATION_START_TIME")) {
            operationStarted = Date(savedInstanceState.getLong("OPERATION_START_TIME"))
        }
        isEditMode = savedInstanceState.getBoolean("IS_EDIT_MODE")
        stepperErrorIndexes = savedInstanceState.getIntegerArrayList("STEPPER_ERROR_INDEXES")
            ?: emptyList()
    }

    protected fun operationTimerStop() {
        if (isLiveMode) {
            analyticsTracker.logCancel()
        }
    }

    @Throws(DataHolder.ConfigStorageErrors.ActivityInitException::class)
    override fun loadConfig(savedInstanceState: Bundle?) {
        // Set before super; refreshOnResume treats it as a first-resume flag and clears it.
        isActionBarEnabled = true
        super.loadConfig(savedInstanceState)
        // Seeded from the operation date, 0 when there is none.
        backDate = getOperation()?.operationDate?.time ?: 0L
        analyticsTracker.workOrder = this
    }

    protected fun operationTimerFinish() {
        if (isLiveMode) {
            // Suspend and Finish both log a finish; other exit actions log nothing.
            when (exitAction()) {
                ExitAction.Suspend,
                ExitAction.Finish -> analyticsTracker.logFinish()

                else -> Unit
            }
        }
    }

    override fun initContent() {
        val operation = getOperation() ?: return
        // A smart cast: it throws ClassCastException when the operation is not a StepperHost, and
        // lets the lines below read stepperConfig.
        operation as StepperHost

        bindTopText(operation.stepperConfig.topTextLayoutConfig)
        setupStepControl(operation.stepperConfig.tabSegmentConfig)
        setupInstructions(operation.stepperConfig.instructionConfig)
        bindButtons(operation.stepperConfig.buttonConfig)
        setupViewPager()

        binding.actionBar.layoutTransition = layoutTransition

        // Only on first creation; a restored start time skips start logging.
        if (operationStarted == null) {
            operationStarted = Date()
            startStepOnCreate()
        }
        // Posted so onLayoutReady runs once the pager has been laid out.
        pager.post { onLayoutReady() }
    }

    protected fun startStepOnCreate() {
        if (isLiveMode) {
            // NewStart logs a start and Resume a resume; other modes log nothing.
            when (startMode()) {
                StartMode.NewStart -> analyticsTracker.logStart()
                StartMode.Resume -> analyticsTracker.logResume()
                else -> Unit
            }
        }
    }

    // silentValidation leaves an invalid current step unflagged; force re-applies the current step.
    protected open fun movedToTargetPage(
        targetStep: Int,
        silentValidation: Boolean = false,
        force: Boolean = false
    ) {
        // Re-selecting the current step does nothing, not even validation, unless forced.
        if (targetStep == currentStep && !force) return
        // Validates the step being left, before currentStep changes.
        validateCurrentStep(silentValidation)
        // Reads the old index, so it must run before the assignment.
        updateProgress(currentStep, targetStep)
        currentStep = targetStep
        stepControl.selectSegment(targetStep, true)
        // Moving the pager triggers the settle callback that calls onStepChanged.
        pager.currentItem = targetStep
        updateButtons()
    }

    override fun clearMenu(menu: Menu) {
        super.clearMenu(menu)
        val op = getOperation() ?: return

        // In edit mode the menu shows only the two edit actions, with the confirm title tinted in
        // the primary color.
        if (isEditMode) {
            menu.addMenuItemWithIcon(R.id.m_cancel, R.string.saveEdit, null)
            val confirmItem = menu.addMenuItemWithIcon(R.id.m_confirm, R.string.addAction, null)
            val builder = SpannableStringBuilder()
            builder.appendSpannedText(getLocalizedString(R.string.addAction), ForegroundColorSpan(ColorResolver.resolve(R.color.color_primary)))
            confirmItem.title = builder
        } else {
            val editable = currentFragment as? NoteEditable
            // The edit item appears only on pages that currently support note editing.
            if (editable != null && editable.isEditModeAvailable()) {
                menu.addMenuItemWithIcon(R.id.m_edit, R.string.editNote, R.drawable.ic_edit)
            }

            menu.addMenuItemWithIcon(R.id.m_attachments, R.string.fileattachments, R.drawable.ic_note)

            // With attachments supported, the note-available icon shows once any note text or
            // attachment exists. Otherwise attach icons tinted white_90 are used, with the
            // available variant under the same condition.
            val finalIcon: Drawable?
            if ((op as StepperHost).stepperConfig.isAttachmentSupported) {
                val icon = if (op.notes.stringValue.length != 0 || op.attachments.isNotEmpty())
                    R.drawable.ic_note_available
                else
                    R.drawable.ic_note
                finalIcon = DrawableResolver.getDrawable(this, icon)
            } else {
                val icon = if (op.notes.stringValue.length == 0 && op.attachments.isEmpty())
                    R.drawable.ic_attach
                else
                    R.drawable.ic_attach_available
                finalIcon = DrawableResolver.getDrawable(this, icon)?.apply {
                    setTint(ColorResolver.resolve(R.color.white_90))
                }
            }
            // The item was added above, so findItem returns it.
            menu.findItem(R.id.m_attachments).icon = finalIcon
        }
    }

    override fun onFound(area: Area, barcode: String, displayedName: String) {
        // Reopens the scan gate before handing the result to the page.
        scanPending = true
        (currentFragment as? StringCallback)?.onSelected(area, barcode, displayedName)
    }

    override fun onBackPressed() {
        // While a spotlight shows, back does nothing.
        if (isSpotlightShowing) {
            return
        }
        // Continues only when dismissLiveSearch returns true. Then the stepper itself asks before
        // exiting, while a page on top uses default back handling.
        if (dismissLiveSearch()) {
            if (navHostFragment.childFragmentManager.fragments[0] is BlankFragment) {
                confirmExit()
            } else {
                super.onBackPressed()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
    }

    override fun onDestroy() {
        super.onDestroy()
        operationTimer?.cancel()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // Home is handled only while the stepper shows; over another page it falls through
                // to super.
                if (navHostFragment.childFragmentManager.fragments[0] is BlankFragment) {
                    onBackPressed()
                    return true
                }
            }

            R.id.m_confirm, R.id.m_cancel -> {
                // Cancel passes isCancelled true and confirm passes false; both leave edit mode.
                setEditingMode(false, item.itemId == R.id.m_cancel)
                return true
            }

            R.id.m_edit -> {
                setEditingMode(true)
                return true
            }

            R.id.m_attachments -> {
                openNotes()
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        // Undoes the registrations made in refreshOnResume.
        App.removeListener(this)
        scanResultHandler.release()
        super.onPause()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // The scanner starts only when the code matches and the permission helper returns true.
        if (CameraPermission.matchesRequestCode(requestCode) &&
            CameraPermission.onActivityPermissionsResult(
                this,
                requestCode,
                arrayOf(*permissions),
                grantResults,
                getLocalizedString(R.string.cameraPermissionRationale)
            )
        ) {
            launchScannerForCurrentPage()
        }
    }

    override fun refreshOnResume() {
        App.addListener(this)
        scanResultHandler.setListener(this)
        // The first resume after loadConfig reports the operation title and clears the flag; later
        // resumes report the page name after the pager's next pass.
        if (isActionBarEnabled) {
            isActionBarEnabled = false
            FirebaseAnalytics.getInstance(this)
                .setCurrentScreen(this, null, operationTitle)
        } else {
            pager.post {
                FirebaseAnalytics.getInstance(this)
                    .setCurrentScreen(this, null, currentFragment.javaClass.simpleName.replace("Fragment", "Tab"))
            }
        }
    }

    override fun saveConfig(outState: Bundle) {
        super.saveConfig(outState)
        outState.putInt("STEP_NUMBER", currentStep)
        outState.putBoolean("IS_EDIT_MODE", isEditMode)
        operationStarted?.let {
            outState.putLong("OPERATION_START_TIME", it.time)
        }
        val errorIndexes = ArrayList<Int>()
        // Collects the steps whose badge shows a warning; restoreState reads them back.
        for ((index, hasError) in stepControl.getBadgeStates()) {
            if (hasError) {
                errorIndexes.add(index)
            }
        }
        outState.putIntegerArrayList("STEPPER_ERROR_INDEXES", errorIndexes)
        // The operation date is overwritten from the back date, and is null when none is set.
        getOperation()?.operationDate = getBackDateOrNull()?.let { Date(it) }
    }

    protected open fun onLayoutReady() {
        val step = currentStep
        // setupFab runs once layout finishes, whichever step is shown.
        if (step != 0) {
            // Restoring a non-zero step forces the move; validation is silent unless that step was
            // flagged before, so its errors show again.
            movedToTargetPage(step, !stepperErrorIndexes.contains(step), true)
            setupFab()
        } else {
            setupFab()
        }
        // Re-enters edit mode without animation.
        if (isEditMode) {
            (currentFragment as? NoteEditable)?.enterEditMode(false)
        }
    }

    override fun onStepInputChanged() {
        // Silent, so typing can clear a warning but never adds one.
        validateCurrentStep(true)
    }

    /**
     * Does nothing unless the page supports note editing. While editing, up navigation is off, the
     * segment control is dimmed to 0.7 and locked, the menu is rebuilt and the footer slides away.
     */
    protected fun setEditingMode(isEditing: Boolean, isCancelled: Boolean = false) {
        val fragment = currentFragment
        if (fragment is NoteEditable && fragment.isEditModeAvailable()) {
            isEditMode = isEditing
            if (isEditing) {
                fragment.enterEditMode(true)
            } else {
                fragment.exitEditMode(isCancelled, true)
            }
            supportActionBar?.let {
                it.setDisplayHomeAsUpEnabled(!isEditing)
                it.setDisplayShowHomeEnabled(!isEditing)
                it.setHomeButtonEnabled(!isEditing)
            }
            val control = stepControl
            control.alpha = if (isEditing) 0.7f else 1f
            control.isUserInteractionEnabled = !isEditing
            invalidateOptionsMenu()
            setBottomButtonsVisibility(!isEditing)
        }
    }

    protected fun registerOperationTimer(timer: RequestHandle?) {
        // Replaces the held handle; the previous one is not cancelled here.
        operationTimer = timer
    }

    /**
     * Maps a step index to its list type; null yields Unknown in getCurrentStep.
     */
    protected abstract fun getStepOperation(position: Int): ListType?

    protected abstract val operationTitle: String

    protected abstract val stepAdapter: CommandFragmentPagerAdapter

    /**
     * Checked after every step validates; false keeps the summary closed.
     */
    protected abstract fun canFinishOperation(): Boolean

    protected abstract val summaryTitle: String

    /**
     * Serializable and Parcelable, so it can travel in a bundle or in serialized form; its
     * defaults come from localized strings at construction.
     */
    @Serializable
    @Parcelize
    data class ButtonConfig(
        var btnLeftText: String = getLocalizedString(2131951991),
        var btnRightText: String = getLocalizedString(R.string.next)
    ) : Parcelable

    companion object

    /**
     * Operations run here must implement this; initContent, openNotes and clearMenu cast to it.
     */
    interface StepperHost {
        val stepperConfig: OperationStepperConfig
    }

    @Serializable
    @Parcelize
    data class InstructionConfig(
        val instructionText: String?,
        val shouldHideInstruction: Boolean = false
    ) : Parcelable

    /**
     * Bundles the per-operation settings read in initContent; isAttachmentSupported also steers
     * openNotes and the menu icons.
     */
    @Serializable
    @Parcelize
    data class OperationStepperConfig(
        val topTextLayoutConfig: TopTextLayoutConfig? = null,
        val tabSegmentConfig: TabSegmentConfig,
        val instructionConfig: InstructionConfig,
        val buttonConfig: ButtonConfig,
        val isAttachmentSupported: Boolean = true
    ) : Parcelable

    /**
     * The icons are passed to addSegments as given; shouldHide hides the control.
     */
    @Serializable
    @Parcelize
    data class TabSegmentConfig(
        val segmentIcons: List<Int>,
        var shouldHide: Boolean = false
    ) : Parcelable

    /**
     * leftText fills statusText and rightText fills subtitleText; each flag hides its view.
     */
    @Serializable
    @Parcelize
    data class TopTextLayoutConfig(
        val leftText: String = "",
        val rightText: String = "",
        val shouldLeftGone: Boolean = false,
        val shouldRightGone: Boolean = false,
        val shouldHideSeparator: Boolean = false
    ) : Parcelable

    /**
     * Sets the text first, then pulses the view.
     */
    class TextFadeAction(private val view: AutoSizeTextView, private val text: String) :
        () -> Unit {
        override fun invoke() {
            view.text = text
            view.animatePulse(0.3f, duration = 90L)
        }
    }

    /**
     * Reopens the scan gate unless the activity is gone or finishing; the weak reference keeps a
     * pending call from holding the activity.
     */
    class WeakActivityAction(private val activity: WeakReference<OperationStepperActivity<*>>) :
        () -> Unit {
        override fun invoke() {
            activity.get()?.takeUnless { it.isFinishing }?.let {
                it.scanPending = true
            }
        }
    }

    /**
     * Runs the given action, then logs the finish and closes; it holds the activity strongly.
     */
    class FinishAfterAction(private val action: (() -> Unit)?, private val activity: OperationStepperActivity<*>) :
        () -> Unit {
        override fun invoke() {
            action?.invoke()
            activity.operationTimerFinish()
            activity.finish()
        }
    }

    /**
     * Builds a transition in which appearing views scale in horizontally while fading in, and
     * disappearing ones do the reverse, 180 ms each with deceleration. The animators have no
     * target because LayoutTransition sets one for each child.
     */
    private object TransitionFactory : () -> LayoutTransition {
        override fun invoke(): LayoutTransition {
            val scaleInX = PropertyValuesHolder.ofFloat("scaleX", 0.0f, 1.0f)
            val fadeInA = PropertyValuesHolder.ofFloat("alpha", 0.0f, 1.0f)
            val scaleOutX = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 0.0f)
            val fadeOutA = PropertyValuesHolder.ofFloat("alpha", 1.0f, 0.0f)

            val scaleIn = ObjectAnimator.ofPropertyValuesHolder(null as Any?, scaleInX, fadeInA)
            val scaleOut = ObjectAnimator.ofPropertyValuesHolder(null as Any?, scaleOutX, fadeOutA)

            val interpolator = DecelerateInterpolator()
            scaleIn.interpolator = interpolator
            scaleOut.interpolator = interpolator
            scaleIn.duration = 180
            scaleOut.duration = 180

            return LayoutTransition().apply {
                setDuration(180)
                setInterpolator(LayoutTransition.CHANGE_APPEARING, DecelerateInterpolator())
                setInterpolator(LayoutTransition.CHANGE_DISAPPEARING, DecelerateInterpolator())
                setStartDelay(LayoutTransition.CHANGE_DISAPPEARING, 0)
                setStartDelay(LayoutTransition.APPEARING, 0)
                setAnimator(LayoutTransition.APPEARING, scaleIn)
                setAnimator(LayoutTransition.DISAPPEARING, scaleOut)
            }
        }
    }
}
