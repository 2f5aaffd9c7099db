/*
 * Drives a step-by-step operation screen. A pager holds one page per step, a segmented control
 * mirrors the steps, and a footer holds back and next/submit buttons. Buttons, segment taps,
 * navigateToPage, showPage and onPostCreate all go through transitionStep, which moves the pager,
 * segment, title and footer; onPageChanged then turns input back on once the page settles.
 * Per-step error flags live in the segmented control's badge states. These are written through
 * setSegmentWarning and read by hasErrorAt, selectedSegments and onSegmentValidated. loadOperation
 * must fill operationData in onCreate before the layout is set. The StepTimer logs start, resume,
 * pause and finish only when the operation mode is Live.
 */
package app.main

import android.animation.LayoutTransition
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.DecelerateInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.Scroller
import androidx.appcompat.app.ActionBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.navigation.fragment.NavHostFragment
import androidx.viewpager.widget.ViewPager
import app.data.FeatureFlags
import app.labels.ListType
import app.loadup.ExitAction
import app.model2.Operation
import app.model2.OperationDataHolder
import app.model2.OperationType
import app.model2.BaseStatus
import app.model2.OperationSection
import app.model2.SimpleSearchResult
import app.model2.SpotlightModel
import app.model2.StartMode
import app.model2.StepTimer
import app.permission.CameraPermission
import app.tabs.MapFragmentPagerAdapter
import app.ui.binding.MainScreenBinding5
import app.ui.deleteAttachmentFiles
import app.ui.applyFragmentOps
import com.google.firebase.analytics.FirebaseAnalytics
import com.ixrozo.norvano.App
import com.ixrozo.norvano.BitmapUtils
import com.ixrozo.norvano.Navigator
import com.ixrozo.norvano.R
import com.ixrozo.norvano.ScannerController
import com.ixrozo.norvano.SessionManager
import com.ixrozo.norvano.SpotlightActivity
import com.ixrozo.norvano.AppScreen
import com.ixrozo.norvano.addMenuItemWithIcon
import com.ixrozo.norvano.animateFade
import com.ixrozo.norvano.appendSpannedText
import com.ixrozo.norvano.lerp
import com.ixrozo.norvano.postWithDelay
import com.ixrozo.norvano.setGoneWhen
import com.ixrozo.norvano.showConfirmDialog
import com.ixrozo.norvano.stringRes
import com.ixrozo.norvano.getTintedDrawable
import com.ixrozo.norvano.activity.DataHolder
import com.ixrozo.norvano.activity.LiveSearchHost
import com.ixrozo.norvano.activity.SimpleBarcodeScannerActivity
import com.ixrozo.norvano.fragments.BlankFragment
import com.ixrozo.norvano.fragments.IBackDateListener
import com.ixrozo.norvano.fragments.IOperationValidator
import com.ixrozo.norvano.fragments.LiveSearchFragment
import com.ixrozo.norvano.fragments.NorvanoNoteFragment
import com.ixrozo.norvano.fragments.NorvanoSpotlightFragment
import com.ixrozo.norvano.summaryPage.fragments.OperationSummarySubmitFragment
import theme.ColorResolver
import network.RequestHandle
import app.res.DrawableResolver
import java.util.Date
import kotlin.math.sqrt
import app.model2.Task

/**
 * Base activity for step-based operation wizards.
 * Handles tab navigation, validation flow, notes, and submit UX.
 */
abstract class OperationActivity<T : Operation> : SpotlightActivity(), HostActivity,
    NorvanoNoteFragment.INorvanoNoteFragmentListener,
    LiveSearchFragment.OnLiveSearchInteractionListener,
    IBackDateListener, FieldOperationValidator,
    OperationDataHolder, OperationSummarySubmitFragment.OnProcessSummaryListener {
    /**
     * Lazy, so it keeps whatever supportActionBar returns on first read. The shown code first
     * reads it in menu and title code, which runs after setSupportActionBar in onCreate.
     */
    protected val actionBarHelper by lazy { supportActionBar }
    protected val fragmentManager: FragmentManager by lazy { supportFragmentManager }
    /**
     * viewPager below is only another name for this same pager view.
     */
    protected val viewPagerHolder get() = binding.pager
    protected val viewPager get() = viewPagerHolder

    // Below the toolbar, whose search title and save stay in view and tappable over a search.
    protected val overlayViewGroup get() = binding.container.findViewById<android.widget.FrameLayout>(R.id.nav_host_fragment)
    private val titleView get() = binding.titleText
    /**
     * The footer panel. setBottomButtonsVisibility hides it by sliding it down by its own height.
     */
    private val contentPanel get() = binding.footer
    private val headerPanel get() = binding.header
    protected val textLayer get() = binding.switcher
    protected val captionLabel get() = binding.statusText
    protected val labelView get() = binding.subtitleText
    protected val segmentedControl get() = binding.segmentControl
    protected val floatButton get() = binding.fab
    /**
     * The container of the back and next buttons. updateFooterButtons attaches layoutTransition to
     * it so the back button animates in and out.
     */
    private val footerLayout get() = binding.actionBar
    private val btnPrev get() = binding.primaryButton
    private val nextButton get() = binding.secondaryButton
    protected val separatorView: View get() = binding.divider
    /**
     * The button row. enterSubmitMode dims it to 0.7 alpha and exitSubmitMode restores it to 1.
     */
    private val dimLayer get() = binding.buttonRow

    /** Animation used by the footer when its buttons appear or disappear. */
    private val layoutTransition by lazy {
        // The appear animator grows scaleX from 0 while fading in. Because setupPager sets
        // btnPrev.pivotX to 0, the back button grows out of its left edge.
        val scaleIn = PropertyValuesHolder.ofFloat("scaleX", 0f, 1f)
        val fadeIn = PropertyValuesHolder.ofFloat("alpha", 0f, 1f)
        val scaleOut = PropertyValuesHolder.ofFloat("scaleX", 1f, 0f)
        val fadeOut = PropertyValuesHolder.ofFloat("alpha", 1f, 0f)
        // The animators have no target of their own; LayoutTransition sets each one's target to
        // the view being added or removed.
        val appearAnimator = ObjectAnimator.ofPropertyValuesHolder(null as Any?, scaleIn, fadeIn)
        val disappearAnimator = ObjectAnimator.ofPropertyValuesHolder(null as Any?, scaleOut, fadeOut)
        val interpolator = DecelerateInterpolator()
        appearAnimator.interpolator = interpolator
        disappearAnimator.interpolator = interpolator
        appearAnimator.duration = 180
        disappearAnimator.duration = 180
        LayoutTransition().apply {
            // setDuration applies 180ms to every transition kind. The zero start delays below make
            // appearing views and their neighbours' shifts run together instead of one after
            // another.
            setDuration(180)
            setInterpolator(LayoutTransition.CHANGE_APPEARING, DecelerateInterpolator())
            setInterpolator(LayoutTransition.CHANGE_DISAPPEARING, DecelerateInterpolator())
            setStartDelay(LayoutTransition.CHANGE_DISAPPEARING, 0)
            setStartDelay(LayoutTransition.APPEARING, 0)
            setAnimator(LayoutTransition.DISAPPEARING, disappearAnimator)
            setAnimator(LayoutTransition.APPEARING, appearAnimator)
        }
    }

    /**
     * The cast throws if the view at nav_host_fragment does not hold a NavHostFragment. Its child
     * fragment list is read at index 0 in several places to find the screen shown over the steps.
     */
    protected val navHostFragment: NavHostFragment by lazy {
        fragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
    }

    /**
     * Receives true when the activity is being restored from saved state. It must set
     * operationData. If it throws ConfigStorageErrors, onCreate shows the exit dialog, skips the
     * layout and clears statusBarFlag.
     */
    @Throws(DataHolder.ConfigStorageErrors.ActivityInitException::class)
    abstract fun loadOperation(bundle: Boolean)
    /**
     * Passed to segmentedControl.addSegments in setupPager. Other code counts steps with
     * pagerAdapter.count or numberOfSegments, so these are expected to match.
     */
    abstract val tabs: List<Int>
    protected abstract val summaryTitle: String
    abstract val actionBarTitle: String
    abstract val pagerAdapter: MapFragmentPagerAdapter
    abstract val firstTabTag: String
    abstract val subtitle: String?
    protected abstract val isTabbed: Boolean

    /**
     * With no overrides this returns null, and getCurrentStep then reports ListType.Unknown.
     */
    open fun getStatusFor(index: Int): ListType? = listTypeAt(index)

    /** The list type of the step at [position]; screens name it this way or as getStatusFor. */
    protected open fun listTypeAt(position: Int): ListType? = null

    /** The operation type this screen runs (and whose permission it needs). */
    protected open val requiredPermission: OperationType? get() = null
    protected open val activityType: OperationType? get() = requiredPermission
    /**
     * The !! throws a NullPointerException if a subclass overrides neither activityType nor
     * requiredPermission.
     */
    override fun getOperationType(): OperationType = activityType!!

    /** Items a screen keeps aside while its pages are filled. */
    protected open val pendingItems: List<Any> get() = emptyList()

    protected open fun getSubmitSubtitle(): CharSequence? = null
    /**
     * When false, goNextOrValidate never opens the summary, even with every page valid.
     */
    protected open val canShowBlankFragment get() =  true
    /**
     * handleStartState logs a start for NewStart and a resume for Resume, and only for live
     * operations.
     */
    protected open val startState: StartMode get() = StartMode.NewStart
    /**
     * Inflated on first access; onCreate then makes its root the content view.
     */
    protected val binding by lazy { MainScreenBinding5.inflate(layoutInflater) }
    /**
     * finish() can run before this is set, so notifyFinishing checks isInitialized. isLiveMode and
     * the menu and notes code read it without such a check.
     */
    protected lateinit var operationData: T
    /**
     * The pending request. It is set through setDisposable and cancelled in onFilesSubmitted and
     * in onDestroy.
     */
    private var disposable: RequestHandle? = null
    /**
     * The first onResume reports firstTabTag as the analytics screen; later resumes report the
     * current page's class name.
     */
    private var firstResume: Boolean = true
    private val noteController: StepTimer = StepTimer()
    /**
     * Chooses which notes section selectNoteMode logs and which note icon set the menu uses. It is
     * written only through setValidationEnabledFlag.
     */
    private var notesAndAttachments: Boolean = true
    /**
     * Chooses which menu onCreateOptionsMenu builds. Changing it alone has no visible effect until
     * invalidateOptionsMenu runs.
     */
    private var inSummaryMode: Boolean = false
    private var optionsMenu: Menu? = null
    protected var headerText: String? = null

    /** Sets the header text (the vessel code the screen was opened for). */
    @JvmName("applyHeaderText")
    protected fun setHeaderText(text: String?) {
        headerText = text
    }
    /**
     * Read once when the activity is constructed. isBackDateSet returns this value and does not
     * look at backdateMillis.
     */
    val featureEnabled: Boolean = SessionManager.hasBackDateLiveOperations()

    private val isLiveMode: Boolean
        get() = operationData.operationMode == BaseStatus.Live

    private fun getExitAction(): ExitAction = ExitAction.Finish

    private fun getHomeIconRes(): Int = R.drawable.ic_arrow_back

    private fun getHomeIconTint(): Int = R.color.colorAccent

    /**
     * Shows an exit confirmation dialog and finishes if confirmed.
     */
    private fun confirmExit() {
        // The lambda runs only when the user confirms. Pausing is logged before finish(), and
        // finish() also deletes the attachment files.
        showConfirmDialog(getExitMessageRes()) {
            stopNoteIfLive()
            finish()
        }
    }

    private fun notifyFinishing() {
        if (!::operationData.isInitialized) return
        // Runs on every finish, including the one after a successful submit. The attachment list
        // is copied before it is handed over.
        deleteAttachmentFiles(operationData.attachments.toMutableList())
    }

    private fun setupActionBarTitle() {
        val actionBar = actionBarHelper ?: return
        actionBar.setHomeAsUpIndicator(getHomeIconRes().getTintedDrawable(getHomeIconTint()))
        actionBar.setDisplayHomeAsUpEnabled(true)
        actionBar.setTitle(actionBarTitle)
        actionBar.setBackgroundDrawable(ColorResolver.colorDrawable(R.color.toolbar_background))
    }

    /**
     * Submits from the summary screen, then finishes the activity.
     */
    protected fun showSubmitCompleteFragment(menuItem: (() -> Unit)? = null) {
        // Nothing happens when the nav host's first child is not the summary fragment. Otherwise
        // the callback runs first, then handleExitAction logs the finish for live operations, then
        // finish() deletes the attachments.
        summaryFragment?.let{ fragment ->
            fragment.finish(null) {
                menuItem?.invoke()
                handleExitAction()
                finish()

            }
        }
    }

    /**
     * Gives the header panel a fixed 90dp height and shows the text layer.
     */
    private fun shrinkHeader() {
        // If the header does not sit in a ConstraintLayout, its height is left alone but the text
        // layer below is still shown.
        val headerLayoutParams = headerPanel.layoutParams as? ConstraintLayout.LayoutParams
        if (headerLayoutParams != null) {
            // Converts 90dp to pixels; at density 2.0 that gives 180px. It falls back to 90 raw
            // pixels when no resources are available.
            val heightPx = App.appContext.resources?.let {
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90f, it.displayMetrics).toInt()
            } ?: 90
            headerLayoutParams.height = heightPx
            headerPanel.layoutParams = headerLayoutParams
        }
        textLayer.setGoneWhen(false)
    }

    private fun getExitMessageRes(): Int {
        return R.string.warningSafetyOp
    }

    private var backdateMillis: Long = 0L
    /**
     * Logs that the notes section was opened.
     */
    private fun selectNoteMode() {
        val segment = if (notesAndAttachments) {
            OperationSection.NotesAndAttachments
        } else {
            OperationSection.Notes
        }
        noteController.logSectionOpened(segment)
    }

    /**
     * Update step counts when the user navigates between segments.
     */
    private fun notifySegmentDelta(fromIndex: Int, toIndex: Int) {
        // An unchanged index logs nothing. Moving from step 1 to 3 logs +2, and going back from 3
        // to 0 logs -3.
        if (fromIndex == toIndex) return
        noteController.logStepCount(toIndex - fromIndex)
    }

    private fun bindNoteController() {
        // Done in onCreate, before onPostCreate calls handleStartState, so the timer is wired
        // before the first start or resume log.
        noteController.workOrder = this
    }

    /**
     * Logs the finish of a live operation.
     */
    protected fun handleExitAction() {
        if (!isLiveMode) return
        // getExitAction always returns Finish here, so every live operation logs a finish through
        // this path.
        when (getExitAction()) {
            ExitAction.Suspend, ExitAction.Finish -> {
                noteController.logFinish()
            }

            else -> {}
        }
    }

    /**
     * Gates the validation in transitionStep, onValidationRequested, onSegmentInvalidated and
     * goNextOrValidate. It is changed through setValidationEnabled.
     */
    private var validationEnabled: Boolean = true

    /**
     * Syncs footer button label/animation with the active segment.
     */
    protected open fun updateFooterButtons(animate: Boolean, count: Int = pagerAdapter.count) {
        // With count 4, index 0 hides the back button and index 3 labels the next button Submit.
        val isFirstPage = currentIndex == 0
        val isLastPage = currentIndex == count -1

        // The transition is attached only for animated updates, so the first non-animated setup
        // does not animate the buttons.
        footerLayout.layoutTransition = if (animate) layoutTransition else null
        btnPrev.setGoneWhen(isFirstPage)
        // The next button's click listener picks goNext or goNextOrValidate by comparing this
        // label text, so the label also decides what a tap does.
        nextButton.text = if (isLastPage) {
            stringRes(R.string.submit)
        } else {
            stringRes(R.string.nextStep)
        }
    }

    /**
     * Binds notes fragment results back into the active operation.
     */
    override fun onNoteConfigSaved(config: NorvanoNoteFragment.Config) {
        operationData.notes.stringValue = config.text
    }

    /**
     * Only transitionStep changes it. onSaveInstanceState stores it and onPostCreate restores it.
     */
    protected var currentIndex: Int = 0
        private set

    /**
     * Moves to the step at [index]; the index one past the last step submits.
     */
    protected open fun transitionStep(
        index: Int,
        animate: Boolean = true,
        count: Int = pagerAdapter.count,
        updateSegment: Boolean = true
    ) {
        // The delta is logged before the checks below, so a submit (index == count) also logs a
        // step count.
        notifySegmentDelta(currentIndex, index)
        // currentIndex starts at 0, so onPostCreate's transitionStep(0, false) returns here
        // without calling onPageChanged. onResume's refreshFloatButton covers the first page
        // instead.
        if (currentIndex == index) return
        // With count 4, indices 0 to 3 move the pager, 4 submits, and -1 or 5 do nothing.
        if (index >= 0 && index < count) {
            // Buttons and segments stay disabled until onPageChanged turns them back on.
            setButtonsInteractive(false)
            currentIndex = index
            if (animate) {
                // Waits for the scroll state to become idle (0), then calls onPageChanged and
                // removes itself so it fires only once.
                viewPagerHolder.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                    override fun onPageScrollStateChanged(state: Int) {
                        if (state == 0) {
                            onPageChanged(animate)
                            viewPagerHolder.removeOnPageChangeListener(this)
                        }
                    }

                    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

                    override fun onPageSelected(position: Int) {}
                })
            }
            if (validationEnabled) {
                validateCurrentfrag()
            }
            (currentFragment as? MapFragmentPagerAdapter.PageListener)?.onPageDeselected()
            viewPagerHolder.setCurrentItem(currentIndex, animate)
            if (updateSegment) {
                segmentedControl.selectSegment(index, animate)
            }
            updateTitleText(animate)
            updateFooterButtons(animate)
            // Without animation no scroll listener was added, so onPageChanged runs right away.
            if (!animate) {
                onPageChanged(false)
            }
        } else if (index == count) {
            goNextOrValidate()
        }
    }

    /**
     * Runs once a page transition has finished.
     */
    protected open fun onPageChanged(animate: Boolean) {
        // The screen name swaps "Fragment" for "Tab" in the class name, for example
        // DetailsFragment becomes DetailsTab.
        currentFragment?.let { fragment ->
            FirebaseAnalytics.getInstance(this)
                .setCurrentScreen(this, null, fragment::class.java.simpleName.replace("Fragment", "Tab"))
        }
        // The scan button shows only when the flag is on and the page is a Navigator, the same
        // type that handleBarcodeResult hands scans to.
        floatButton.setGoneWhen(
            !FeatureFlags.isCameraOrExtra() || currentFragment !is Navigator
        )
        (currentFragment as? MapFragmentPagerAdapter.PageListener)?.onPageSelected()
        setButtonsInteractive(true)
        invalidateOptionsMenu()
        commitValidatedOperation()
    }

    protected val summaryFragment: OperationSummarySubmitFragment?
        get() {
            // Reads the nav host's first child fragment. The index throws if the nav host has no
            // children, and the result is null when that child is not the summary fragment.
            return navHostFragment.childFragmentManager.fragments[0] as? OperationSummarySubmitFragment
        }

    /**
     * Updates the current step title text.
     */
    protected fun updateTitleText(animate: Boolean) {
        // Without animation, any scroll offset and fade left by onFragmentScrolled are cleared at
        // once.
        if (!animate) {
            titleView.translationY = 0f
            titleView.text = subtitle
            titleView.alpha = 1f
            return
        }
        // A title at rest fades to 0.3 over 90ms, swaps its text, then fades back over 90ms. A
        // title that onFragmentScrolled has shifted gets the new text at once and slides back
        // while fading in over 180ms.
        if (titleView.translationY == 0f) {
            titleView.animateFade(
                to = .3f,
                duration = 90L
            ) {
                titleView.text = subtitle
                titleView.animateFade(
                    from = .3f,
                    to = 1f,
                    duration = 90L
                )
            }
        } else {
            titleView.text = subtitle
            titleView.animate()
                .alpha(1f)
                .translationY(0f)
                .setDuration(180)
                .start()
        }
    }

    /**
     * Scroller that always uses a fixed scroll duration.
     */
    inner class DurationScroller(context: Context, private val duration: Int) :
        Scroller(context) {
        /**
         * Ignores the duration the pager asks for and always uses the one given to the
         * constructor, which setupPager sets to 250ms.
         */
        override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int, duration: Int) {
            super.startScroll(startX, startY, dx, dy, this.duration)
        }
    }

    /**
     * Set to the current time in onPostCreate and returned by getStartDate.
     */
    private var backdateTime: Date? = null

    /**
     * Hiding moves the panel down by its measured height, so before layout (height 0) a hide has
     * no visible effect.
     */
    private fun setBottomButtonsVisibility(visible: Boolean, animate: Boolean = true) {
        if (animate) {
            contentPanel.animate()
                .translationY(if (!visible) contentPanel.height.toFloat() else 0f)
                .setDuration(250L)
                .start()
        } else {
            contentPanel.translationY = if (!visible) contentPanel.height.toFloat() else 0f
        }
    }

    private fun setButtonsInteractive(enabled: Boolean) {
        btnPrev.setUserInteractionEnabled(enabled)
        nextButton.setUserInteractionEnabled(enabled)
        segmentedControl.isUserInteractionEnabled = enabled
    }

    /**
     * save is passed to the search page's finishEditing. This restores the up arrow, title, menu,
     * footer, segment input and the row's full alpha.
     */
    private fun exitSubmitMode(save: Boolean) {
        (currentFragment as? SearchOverlayFragment)?.takeIf { it.isReady }?.finishEditing(save, true)
        actionBarHelper?.let { actionBar ->
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back.getTintedDrawable(R.color.colorAccent))
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowHomeEnabled(true)
        }
        refreshActionBarTitle()
        inSummaryMode = false
        invalidateOptionsMenu()
        setBottomButtonsVisibility(true)
        segmentedControl.isUserInteractionEnabled = true
        dimLayer.alpha = 1f
    }

    /**
     * Entered from the live search menu item. It blanks the title, removes home navigation, slides
     * the footer away, disables segments and dims the button row.
     */
    protected open fun enterSubmitMode() {
        (currentFragment as? SearchOverlayFragment)?.takeIf { it.isReady }?.startEditing(true)
        actionBarHelper?.let { actionBar ->
            actionBar.setDisplayShowHomeEnabled(false)
            actionBar.setDisplayHomeAsUpEnabled(false)
            actionBar.setHomeButtonEnabled(false)
            actionBar.setTitle("")
        }
        inSummaryMode = true
        invalidateOptionsMenu()
        setBottomButtonsVisibility(false)
        segmentedControl.isUserInteractionEnabled = false
        dimLayer.alpha = 0.7f
    }

    /**
     * The validator's getErrorCount() value is used as the segment index into the badge states.
     * Errors are shown only when that badge is set.
     */
    private fun commitValidatedOperation() {
        val validator = currentFragment as? IOperationValidator
        if (validator != null && hasErrorAt(validator.getErrorCount())) {
            validator.showErrors()
        }
    }

    /**
     * Marks the fragment as closing and hides the keyboard at once. The fragment is removed and
     * the title restored only after postWithDelay's short delay.
     */
    private fun dismissLiveSearch(fragment: LiveSearchFragment) {
        fragment.closing = true
        val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(window.decorView.windowToken, 0)
        postWithDelay(0.1f) {
            fragmentManager.applyFragmentOps { remove(fragment) }
            refreshActionBarTitle()
        }
    }

    /**
     * Repeats the float button and onPageSelected part of onPageChanged, without the analytics,
     * input re-enabling or menu refresh.
     */
    private fun refreshFloatButton() {
        floatButton.setGoneWhen(
            !FeatureFlags.isCameraOrExtra() || currentFragment !is Navigator
        )
        (currentFragment as? MapFragmentPagerAdapter.PageListener)?.onPageSelected()
    }

    private fun startBarcodeScanner() {
        // The result comes back through onActivityResult.
        startActivityForResult(
            Intent(this, SimpleBarcodeScannerActivity::class.java),
            SimpleBarcodeScannerActivity.requestCode
        )
    }

    override fun onCalendarBoundsChanged(rect: Rect, date: Long?) {
        val title = stringRes(R.string.backdate_spotlight_title)
        val message = stringRes(R.string.backdate_spotlight_message)
        val key = AppScreen.BackdateOperation
        // A single spotlight pointing at the back-date calendar bounds, shown inside the main
        // container.
        val spotlight = SpotlightModel(rect, title, message, key, updatedDateTime = date)
        showToolTip(
            NorvanoSpotlightFragment.Data(listOf(spotlight), false),
            key,
            binding.container.id
        )
    }

    override fun refreshActionBarTitle() {
        actionBarHelper?.setTitle(actionBarTitle)
    }

    override fun getOverlayViewGroup(): ViewGroup {
        return overlayViewGroup
    }

    fun onStepSelected(index: Int) {
        // The warning is set on the tapped segment first. Tapping the last segment only shows
        // errors: with 5 segments, index 4 never moves the pager.
        segmentedControl.setSegmentWarning(index, true)
        if (index == segmentedControl.numberOfSegments - 1) {
            commitValidatedOperation()
            return
        }
        transitionStep(index)
    }

    override fun resetBackDate() {
        noteController.logStepCompleted()
    }

    fun onBackDateOpened() {
        noteController.logSectionOpened(OperationSection.Backdate)
    }

    override fun getStepNumber(): Int {
        // One-based: currentIndex 2 reports step 3.
        return currentIndex + 1
    }

    override fun onStepInputChanged() = onSegmentValidated()

    override fun navigateToPage(index: Int) = transitionStep(index)

    protected open fun onSegmentValidated() {
        val validator = currentFragment as? IOperationValidator ?: return
        // Validation runs again only when the current page's badge is already set, so edits can
        // clear an error but do not raise one early.
        if (segmentedControl.getBadgeStates()[validator.getErrorCount()] == true) {
            validateCurrentfrag()
        }
    }

    /**
     * Starts a hardware scan or the camera barcode scanner.
     */
    protected fun startScan() {
        // Enterprise devices get the hardware scanner prompt. Other devices start the camera
        // scanner when requestCameraPermission returns true; otherwise onRequestPermissionsResult
        // starts it after the grant.
        if (App.isEnterpriseDevice()) {
            ScannerController.showPromptIfNeeded(this@OperationActivity)
        } else if (CameraPermission.requestCameraPermission(this)) {
            startBarcodeScanner()
        }
    }

    override fun setMinDate(millis: Long) {
        backdateMillis = millis
    }

    override fun hasErrorAt(i: Int): Boolean {
        // A segment with no badge entry counts as having no error.
        return segmentedControl.getBadgeStates()[i] ?: false
    }

    override fun onValidationRequested(skipIfInvalid: Boolean) {
        if (!validationEnabled) return
        val validator = currentFragment as? IOperationValidator ?: return
        val valid = validator.isValid()
        // With skipIfInvalid set, an invalid page keeps its current flag, so the call can only
        // clear a warning.
        if (!valid && skipIfInvalid) return
        segmentedControl.setSegmentWarning(validator.getErrorCount(), !valid)
    }

    override fun onSearchResultSelected(item: SimpleSearchResult?) {
        (currentFragment as? LiveSearchHost)?.onSearchResultSelected(item)
    }

    fun onSegmentInvalidated(i: Int, validated: Boolean) {
        if (!validationEnabled) return
        // The page may not be instantiated; the nullable cast then skips it. This path only clears
        // warnings and never sets one.
        val fragment = pagerAdapter.getInstantiatedFragments()[i] as Fragment?
        if (fragment != null && fragment is IOperationValidator) {
            if (fragment.isValid()) {
                segmentedControl.setSegmentWarning(i, false)
            }
        }
    }

    protected open fun setupPager() {
        titleView.maxLines = 2
        segmentedControl.addSegments(tabs)
        // Tapping the segment just after the current one acts as a tap on the next button, so on
        // the last page it submits. Any other segment, including the previous one, jumps there
        // directly through transitionStep.
        segmentedControl.onValueChangedListener = onValueChanged@{ clickedIndex: Int ->
            var clickedButton: View
            if (clickedIndex - this.currentIndex == 1) {
                clickedButton = nextButton
            } else if (this.currentIndex - clickedIndex == -1) {
                clickedButton = btnPrev
            } else {
                transitionStep(clickedIndex, true, pagerAdapter.count, true)
                return@onValueChanged
            }

            clickedButton.callOnClick()

        }

        // Swap ViewPager's private scroller to get a fixed page transition duration.
        try {
            // Reaches ViewPager's private scroller by reflection. If that fails, the pager keeps
            // its default scroll duration.
            val scrollerField = ViewPager::class.java.getDeclaredField("mScroller")
            scrollerField.isAccessible = true
            scrollerField[viewPagerHolder] = DurationScroller(this, 250)
        } catch (_: Exception) {
        }
        viewPagerHolder.adapter = pagerAdapter
        viewPagerHolder.pagingEnabled = false
        // Keeps every page alive; with 4 pages the limit is 3. findFirstInvalidIndex and
        // onSegmentInvalidated rely on this when they read getInstantiatedFragments.
        viewPagerHolder.offscreenPageLimit = pagerAdapter.count - 1
        btnPrev.text = stringRes(R.string.back)
        nextButton.text = stringRes(R.string.nextStep)
        // Makes the footer scale animation grow the back button from its left edge.
        btnPrev.pivotX = 0f

        btnPrev.setOnClickListener { goPrevious() }
        nextButton.setOnClickListener {
            if (nextButton.text.toString() == stringRes(R.string.nextStep)) {
                goNext()
            } else if (nextButton.text.toString() == stringRes(R.string.submit)) {
                goNextOrValidate()
            }
        }

        // The first title and footer state is set without animation.
        updateTitleText(false)
        updateFooterButtons(false)

        if (isTabbed) shrinkHeader()
    }

    /**
     * Whether the activity is currently in summary mode.
     */
    protected var isInSummaryMode: Boolean
        get() = this.inSummaryMode
        /**
         * The setter's default JVM name would clash with setInSummaryMode further down.
         */
        @JvmName("restoreSummaryMode")
        set(value) {
            inSummaryMode = value
        }

    /**
     * Moves and fades the step title as the current fragment scrolls.
     */
    override fun onFragmentScrolled(fragment: BaseFragment2, offset: Int) {
        // Scroll events from pages other than the current one are ignored.
        if (fragment !== currentFragment) return
        val maxOffset =
            App.appContext.resources?.let {
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40f, it.displayMetrics).toInt()
            } ?: 40
        // At density 2.0 the range is 80px. An offset of 40px gives progress 0.5, a title shift of
        // -15px and alpha 1 - sqrt(0.5), about 0.29.
        val progress = (offset / maxOffset.toFloat()).coerceIn(0f, 1f)
        val maxTitleShift =
            App.appContext.resources?.let {
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15f, it.displayMetrics).toInt()
            } ?: 15
        val targetTranslation = lerp(0f, -maxTitleShift.toFloat(), progress)
        titleView.translationY = targetTranslation
        titleView.alpha = lerp(1f, 0f, sqrt(progress.toDouble()).toFloat())
    }

    /**
     * Pauses session tracking if the operation is live.
     */
    protected fun stopNoteIfLive() {
        if (isLiveMode) {
            noteController.logPause()
        }
    }

    /**
     * Stores the confirmed exceptions and the back date, then releases the pending request.
     */
    override fun onFilesSubmitted(confirmedExceptions: Set<*>) {
        // Only String entries are kept. The back date becomes the operation date, and the pending
        // request is cancelled.
        operationData.confirmedExceptions.addAll(confirmedExceptions.filterIsInstance<String>())
        operationData.operationDate = getBackDateOrNull()?.let { Date(it) }
        disposable?.cancel()
    }

    override fun getCurrentStep(): ListType {
        // Falls back to ListType.Unknown when no type is defined for the current step.
        return getStatusFor(currentIndex) ?: ListType.Unknown
    }

    override val backDate: Long
        get() = backdateMillis

    override fun clearBackDate() {
        backdateMillis = 0L
    }

    override fun isBackDateSet(): Boolean = featureEnabled

    /**
     * Attachment files are deleted before the platform finishes the activity.
     */
    override fun finish() {
        notifyFinishing()
        super.finish()
    }
    override fun getFileItemsList(): MutableList<Task>? {
        // Returns a copy, so changes to the returned list do not reach operationData.
        return operationData.attachments.toMutableList()
    }

    fun openLiveSearch() {
        // Only dismisses a live search fragment found under this tag and does nothing when there
        // is none.
        val liveSearchFragment =
            fragmentManager.findFragmentByTag("FieldInputLiveSearchFragmentTag") as? LiveSearchFragment
        liveSearchFragment?.let { dismissLiveSearch(it) }
    }


    protected fun handleStartState() {
        // Nothing is logged for non-live operations or for other start modes.
        if (!isLiveMode) return
        when (startState) {
            StartMode.NewStart -> {
                noteController.logStart()
            }

            StartMode.Resume -> {
                noteController.logResume()
            }

            else -> {}
        }
    }

    override fun provideActionBar(): ActionBar? {
        return actionBarHelper
    }

    override fun provideFragmentManager(): FragmentManager = supportFragmentManager

    private fun validateCurrentfrag() = onValidationRequested(false)

    /**
     * Indices of the segments whose badge state is set.
     */
    protected val selectedSegments: List<Int>
        get() {
            // For badges {0: true, 2: false, 3: true} the result is [0, 3].
            val selectedSegments = mutableListOf<Int>()
            for (i in 0 until segmentedControl.numberOfSegments) {
                if (segmentedControl.getBadgeStates()[i] == true) {
                    selectedSegments.add(i)
                }
            }

            return selectedSegments
        }

    /** Shows the step at [index]. */
    protected fun showPage(index: Int) = transitionStep(index)

    /** A title a screen sets for its action bar; none by default. */
    protected open fun getToolbarTitle(): String? = null

    protected open fun goNext() {
        // On the last page this passes count, which transitionStep treats as submit. goPrevious on
        // page 0 passes -1, which is ignored.
        transitionStep(currentIndex + 1, true, pagerAdapter.count, true)

    }

    protected open fun goPrevious() {
        transitionStep(currentIndex - 1, true, pagerAdapter.count, true)
    }

    protected fun getNoteController(): StepTimer {
        return noteController
    }
    protected open fun goNextOrValidate() {
        // An invalid page gets its errors shown and submission stops there, but the pager stays on
        // the current page.
        if (validationEnabled) {
            // Point the user at the first invalid page, if any
            val invalidPage = findFirstInvalidIndex()
            if (invalidPage != -1) {
                (pagerAdapter.getInstantiatedFragments()[invalidPage] as Fragment?)?.let { fragment ->
                    (fragment as? IOperationValidator)?.showErrors()
                }
                return
            }
        }
        if (canShowBlankFragment)
        showOperationNote()

    }

    protected open fun showOperationNote() {
        // Opens the summary only when the nav host's first child is the BlankFragment.
        val fragment = navHostFragment.childFragmentManager.fragments[0] as? BlankFragment
        fragment?.navigateToSummary(
            OperationSummarySubmitFragment.Config(summaryTitle, midChar = getSubmitSubtitle())
        )
    }

    /**
     * Pops or dismisses top overlays such as live search or spotlight.
     * @return true if the back press was consumed.
     */
    protected open fun handleTopFragmentBack(): Boolean {
        // The top fragment in the activity's own manager. A spotlight consumes the back press
        // without being dismissed.
        val topFragment: Fragment = fragmentManager.fragments.lastOrNull() ?: return false
        if (topFragment is LiveSearchFragment) {
            dismissLiveSearch(topFragment)
            return true
        } else if (topFragment is NorvanoSpotlightFragment) {
            return true
        }
        return false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only result code 100 with data reaches handleBarcodeResult.
        if (resultCode == 100 && data != null) {
            handleBarcodeResult(requestCode, data)
        }
    }

    override fun onBackPressed() {
        if (handleTopFragmentBack()) return
        // super.onBackPressed is never called, so when the nav host shows any other page the press
        // is ignored here.
        if (navHostFragment.childFragmentManager.fragments[0] is BlankFragment) {
            confirmExit()
        }
    }

    /**
     * Loads the operation and sets up the layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val hasSavedState = savedInstanceState != null
        try {
            loadOperation(hasSavedState)
            // statusBarFlag gates onPostCreate and onResume. A failed load leaves them as no-ops.
            statusBarFlag = true
        } catch (_: DataHolder.ConfigStorageErrors) {

                statusBarFlag = false
                showExitDialog()
                return
            }

        // The layout is set only after a successful load, and the note controller is bound before
        // onPostCreate logs the start.
        setContentView(binding.root)
        bindNoteController()
        setSupportActionBar(binding.panel.toolbar)
        setupPager()
        firstResume = true
        floatButton.setImageResource(BitmapUtils.scanIconRes())
        floatButton.setOnClickListener { startScan() }
    }

    /**
     * Builds the action bar menu for the current mode.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        optionsMenu = menu
        // Summary mode shows two items; the second one's title is tinted with the primary colour.
        if (inSummaryMode) {
            menu.addMenuItemWithIcon(
                R.id.action_submit,
                R.string.done,
                null
            )
            val operationComplete = menu.addMenuItemWithIcon(
                R.id.operation_complete,
                R.string.operationComplete,
                null
            )
            val builder = SpannableStringBuilder()

            builder.appendSpannedText(
                stringRes(R.string.operationComplete),
                ForegroundColorSpan(ColorResolver.resolve(R.color.color_primary))
            )
            operationComplete.title=builder
        } else {
            val liveSearch = currentFragment as? SearchOverlayFragment
            // The search item appears only on a search page that reports itself ready.
            if (liveSearch != null && liveSearch.isReady) {
                menu.addMenuItemWithIcon(
                    R.id.live_search,
                    R.string.live_search,
                    R.drawable.ic_search
                )
            }
            menu.addMenuItemWithIcon(
                R.id.action_notes,
                R.string.issues_list,
                R.drawable.ic_note
            )

            // Existing notes or attachments switch to the add-note icon; for example, empty notes
            // with one attachment give ic_add_note. The black variants are tinted with the accent
            // colour.
            val noteIcon: Drawable? = if (notesAndAttachments) {
                DrawableResolver.getDrawable(this, 
                    if (operationData.notes.stringValue.isNotEmpty() || operationData.attachments.isNotEmpty()) {
                        R.drawable.ic_add_note
                    } else {
                        R.drawable.ic_note
                    }
                )
            } else {
                DrawableResolver.getDrawable(this, 
                    if (operationData.notes.stringValue.isEmpty() && operationData.attachments.isEmpty()) {
                        R.drawable.ic_note_black
                    } else {
                        R.drawable.ic_add_note_black
                    }
                )?.also { drawable ->
                    drawable.setTint(ContextCompat.getColor(this, R.color.colorAccent))
                }
            }

            menu.findItem(R.id.action_notes).icon = noteIcon
        }
        // The action bar title and soft input mode are reset every time the menu is rebuilt.
        setupActionBarTitle()
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Releases the pending request.
     */
    override fun onDestroy() {
        super.onDestroy()
        disposable?.cancel()
    }

    /**
     * Dispatches user taps on the action bar menu.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The done item exits summary mode with save set to true; the operation-complete item
            // exits with false.
            R.id.action_submit, R.id.operation_complete -> {
                exitSubmitMode(item.itemId == R.id.action_submit)
                return true
            }
            R.id.live_search -> {
                enterSubmitMode()
                return true
            }
            R.id.action_notes -> {
                selectNoteMode()
                val attachments = operationData.attachments
                // The current list is passed only when it is an ArrayList; otherwise the note
                // screen gets a new empty list.
                val attachmentList = (attachments as? ArrayList<Task>)
                    ?: ArrayList()

                val config = NorvanoNoteFragment.Config(
                    text = operationData.notes.stringValue,
                    meta = NorvanoNoteFragment.NoteMeta(
                        true,
                        null,
                        null,
                        operationData.operationDate
                    ),
                    attachments = attachmentList,
                    attachmentMeta = NorvanoNoteFragment.AttachmentMeta(),
                    locationMeta = NorvanoNoteFragment.LocationMeta(
                        false,
                        false,
                        SessionManager.hasFileGeolocation(),
                        SessionManager.hasFileGeolocation()
                    ),
                    isReadOnly = false
                )
                (navHostFragment.childFragmentManager.fragments[0] as? BlankFragment)?.navigateToNote(config)

                return true
            }
        }
        return false
    }

    /**
     * Tells the current page that it is no longer selected.
     */
    override fun onPause() {
        super.onPause()
        // Gives the current page the same deselect call that transitionStep makes before leaving
        // it.
        if (currentFragment is MapFragmentPagerAdapter.PageListener) {
            (currentFragment as MapFragmentPagerAdapter.PageListener).onPageDeselected()
        }
    }


    /**
     * Starts session tracking and restores the selected tab.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        if (!statusBarFlag) return

        // Records the current time as the start date before start or resume logging runs.
        setBackdateTime(Date())
        handleStartState()
        // Restores the saved step, or step 0, and selects it without animation.
        val selectedIndex = savedInstanceState?.getInt(SELECTED_INDEX) ?: 0
        segmentedControl.selectSegment(selectedIndex,false)
        transitionStep(selectedIndex, false)
    }

    /**
     * Handles runtime permission callbacks for camera actions.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        val permission = CameraPermission
        // Starts the scanner only when the request code matches and CameraPermission reports the
        // result as granted.
        if (permission.matchesRequestCode(requestCode)
            && permission.onActivityPermissionsResult(this, requestCode, permissions, grantResults,
                stringRes(R.string.camera_permission_rationale))
        ) {
            startBarcodeScanner()
        }
    }

    /**
     * Logs the current screen and refreshes the float button.
     */
    override fun onResume() {
            super.onResume()
            if (!statusBarFlag) return

            if (firstResume) {
                firstResume = false
                FirebaseAnalytics.getInstance(this).setCurrentScreen(this, null, this.firstTabTag)
            }
            else{
                FirebaseAnalytics.getInstance(this).setCurrentScreen(this, null, currentFragment?.javaClass?.simpleName?.replace("Fragment", "Tab"))

            }
             // Posted to the pager so it runs after the work already queued for that view.
             viewPagerHolder.post { refreshFloatButton() }
        }
    /**
     * Persists the currently selected tab when the state is saved.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(SELECTED_INDEX, currentIndex)

    }

    /**
     * Handles toolbar up navigation consistently with hardware back presses.
     */
    override fun onSupportNavigateUp(): Boolean {
        // Always returns false, even when an overlay consumed the press or the exit dialog was
        // shown.
        if (handleTopFragmentBack()) return false
        if ((navHostFragment.childFragmentManager.fragments[0] is BlankFragment)){confirmExit()}
        return false
    }
    protected open  fun handleBarcodeResult(requestCode: Int, scanResult: Intent){
        if (requestCode == SimpleBarcodeScannerActivity.requestCode) {
            // The scanned text is read from the "simpleBarcodeResult" extra. A missing extra ends
            // handling, and otherwise only a Navigator page receives it.
            val simpleBarcodeResult = scanResult.getStringExtra("simpleBarcodeResult") ?: return
            (currentFragment as? Navigator)?.register(simpleBarcodeResult, null)
        }
    }

    protected fun setValidationEnabledFlag(validationEnabledFlag: Boolean) {
        // Sets the notes-and-attachments mode used by the menu icons and selectNoteMode. It does
        // not touch validationEnabled.
        this.notesAndAttachments = validationEnabledFlag
    }

    override fun getStartDate(): Date? {
        return backdateTime
    }
    /**
     * Resolved by the pager adapter on every read, so it follows the page the adapter reports as
     * current.
     */
    val currentFragment: Fragment? get() = pagerAdapter.getCurrentFragment()


    /**
     * Returns the first page whose instantiated fragment is a validator reporting invalid. Pages
     * that are not validators or are not instantiated are skipped, and -1 means none failed.
     */
    protected fun findFirstInvalidIndex(): Int {
        for (i in 0 until segmentedControl.numberOfSegments) {
            val v = (pagerAdapter.getInstantiatedFragments()[i] as Fragment?) as? IOperationValidator
            if (v?.isValid() == false) return i
        }
        return -1
    }
    protected fun setInSummaryMode(inSummaryMode: Boolean) {
        this.inSummaryMode = inSummaryMode
    }

    protected fun setDisposable(value: RequestHandle?) {
        disposable = value
    }
    fun setBackdateTime(date: Date?) {
        this.backdateTime = date
    }

    override fun setValidationEnabled(validationEnabled: Boolean) {
        // This is the only writer of validationEnabled.
        this.validationEnabled = validationEnabled
    }

    companion object Companion{
        /**
         * Bundle key under which onSaveInstanceState stores currentIndex and onPostCreate reads it
         * back.
         */
        private const val SELECTED_INDEX = "SELECTED_TAB_INDEX"
    }

}
