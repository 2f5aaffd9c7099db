/*
 * Serves as the shared activity for screens that edit one Operation of type T. restoreState fills
 * operationData from the saved bundle, or else from the launching intent. setupViews then builds
 * the screen and, when both the session and the screen allow it, a back-date field. That field's
 * time flows back into the operation on save and on file submission. Notes, attachments and the
 * summary page open as destinations of the nav host's first child fragment when that child is a
 * BlankFragment; user actions are reported to the StepTimer presenter, and subclasses plug in
 * through the open and abstract hooks.
 */
package app.main

import android.graphics.Rect
import android.os.Bundle
import android.os.Parcelable
import android.view.Menu
import android.view.MenuItem
import android.view.WindowManager
import androidx.appcompat.app.ActionBar
import android.view.View
import android.view.ViewGroup
import app.model2.OperationType
import model.Additive
import network.RequestHandle
import androidx.fragment.app.FragmentManager
import app.forms.DateTimeField
import app.model2.Operation
import app.model2.OperationDataHolder
import app.labels.ListType
import app.model2.OperationSection
import app.model2.SpotlightModel
import app.model2.Task
import app.model2.StepTimer
import app.ui.constrainBackDateView
import app.ui.deleteAttachmentFiles
import app.ui.loadAttachmentDrawables
import app.ui.visibleRectOf
import com.mikepenz.fastadapter.GenericItem
import com.ixrozo.norvano.ApiClient
import com.ixrozo.norvano.AppScreen
import com.ixrozo.norvano.R
import com.ixrozo.norvano.SessionManager
import com.ixrozo.norvano.addMenuItemWithIcon
import com.ixrozo.norvano.fragments.BlankFragment
import com.ixrozo.norvano.fragments.IBackDateListener
import com.ixrozo.norvano.fragments.NorvanoNoteFragment
import com.ixrozo.norvano.fragments.NorvanoSpotlightFragment
import com.ixrozo.norvano.getLocalizedString
import com.ixrozo.norvano.getTintedDrawable
import com.ixrozo.norvano.postWithDelay
import com.ixrozo.norvano.summaryPage.fragments.OperationSummarySubmitFragment
import java.util.ArrayList
import java.util.Date
import com.ixrozo.norvano.resString

abstract class OperationBaseScreen<T : Operation> : ActivityHelper(),
    NorvanoNoteFragment.INorvanoNoteFragmentListener,
    IBackDateListener,
    OperationDataHolder,
    OperationSummarySubmitFragment.OnProcessSummaryListener {

    /**
     * Assigned only in restoreState; a read before that throws
     * UninitializedPropertyAccessException, which is why finish checks isInitialized first.
     */
    protected lateinit var operationData: T
    /**
     * Carried across recreation under "INIT_JSON"; it is saved only when non-empty and restored
     * through orEmpty, so a missing key reads back as an empty string.
     */
    protected var initJson = ""
    open var lastDate: Date? = null
    /**
     * Stays null unless setupViews created the field, so every use goes through a safe call and
     * screens without back-dating skip those steps.
     */
    protected var backDateView: DateTimeField? = null
    /**
     * Receives this screen as its workOrder in restoreState; the log calls below report starts,
     * opened sections and completed steps to it.
     */
    protected val presenter = StepTimer()
    /**
     * Written only by setMinDate and read back as backDate; after a restore it holds the operation
     * date in milliseconds, or 0 when the operation has none.
     */
    private var dateTimeMillis: Long = 0
    private var submitting = false
    private val enabled = true
    private val items: List<GenericItem> = emptyList()

    /**
     * Looks only at the first child of the current nav host; null when that child is not the
     * summary page.
     */
    protected val summaryFragment: OperationSummarySubmitFragment?
        get() = currentNavHostFragment.childFragmentManager.fragments[0] as? OperationSummarySubmitFragment

    protected abstract fun canBackDate(): Boolean

    protected abstract fun canAttachFiles(): Boolean

    override fun provideActionBar(): ActionBar? = supportActionBarCompat

    override fun provideFragmentManager(): FragmentManager = supportFragmentManagerCompat

    override fun getStartDate(): Date? = lastDate

    override fun getCurrentStep(): ListType = ListType.Unknown

    override fun getStepNumber(): Int = 1

    override fun getSubmitLabel(): String = getLocalizedString(R.string.submit)

    override fun isCompactLayout(): Boolean = true

    override fun cleanUpBeforeFinish() {}

    /**
     * Sets the presenter's workOrder first, then prefers the operation saved in the bundle; only
     * when there is no bundle, or it holds no operation, does it fall back to the intent extra.
     */
    override fun restoreState(savedInstanceState: Bundle?) {
        presenter.workOrder = this

        if (savedInstanceState != null) {
            @Suppress("UNCHECKED_CAST")
            val bundleOp = savedInstanceState.getParcelable<Parcelable>("OPERATION_DATA") as? T
            if (bundleOp != null) {
                operationData = bundleOp
                initJson = savedInstanceState.getString("INIT_JSON").orEmpty()
                // Feeds the restored date into backDate; an operation without a date gives 0.
                setMinDate(operationData.operationDate?.time ?: 0L)

                // Rebuilds attachment previews; the saved list is cast to MutableList<Task> for
                // the helper.
                loadAttachmentDrawables(operationData.attachments as MutableList<Task>)
                // The early return keeps the intent from overwriting the restored operation; the
                // hook gets the same bundle in both paths.
                restoreOperationData(savedInstanceState)
                return
            }
        }

        // Reached on first launch, or when the bundle holds no operation; a missing extra stops
        // the screen with IllegalArgumentException.
        operationData = intent.getParcelableExtra("OPERATION_DATA")
            ?: throw IllegalArgumentException("operation data cannot be null")
        restoreOperationData(savedInstanceState)
    }

    /**
     * Runs the two subclass hooks in order before the back-date field exists; the field is built
     * only when the session allows back-dated live operations and canBackDate returns true.
     */
    override fun setupViews() {
        super.setupViews()
        setupBackDateView()
        onCreateContent()
        if (!SessionManager.hasBackDateLiveOperations() || !canBackDate()) return

        DateTimeField(this).apply {
            id = R.id.vtBackDate
            // Tapping the field only logs that the back-date section opened.
            onBackDateViewClicked = {
                resetBackDate()
            }
            // Until onEndDateChanged replaces this handler, picking a date logs a new start on the
            // presenter.
            onDateTimeSelected = { resetDefaults() }
            setBackDate(operationData.operationDate)
            // Places the field against the bottom container and submit button on the start side,
            // passing the current backDate millis.
            constrainBackDateView(
                this@OperationBaseScreen.backDate,
                this,
                bottomContainer,
                btnSubmit,
                7,
                14,
                DateTimeField.Placement.Start
            )
            // Kept so later date callbacks, saving and submission can reach the field.
            backDateView = this
            // Queued on the field until it is attached; it re-applies the operation date there and
            // then schedules the help spotlight.
            post {
                backDateView?.setBackDate(operationData.operationDate)
                if (canBackDate()) {
                    // Show the backdate hint once the field has been laid out
                    this@OperationBaseScreen.postWithDelay(0.3f) {
                        // Anchors the hint on the field's on-screen rectangle, with the field's
                        // current time as the default date.
                        onCalendarBoundsChanged(
                            (this@apply).visibleRectOf(),
                            getUpdatedDateTime()
                        )
                    }
                }
            }
        }
    }

    /**
     * The text is stored before the hook runs, so applyNoteConfig already sees the new note.
     */
    override fun onNoteConfigSaved(fragData: NorvanoNoteFragment.Config) {
        operationData.notes.stringValue = fragData.text
        applyNoteConfig(fragData)
    }

    override fun hasSummary() = enabled

    /**
     * Returns a fresh copy of items, so a caller can change the list without touching this screen.
     */
    override fun getSummaryItemsList(): MutableList<GenericItem>? = items.toMutableList()

    /**
     * Also a copy: edits to the returned list do not reach the operation's attachments.
     */
    override fun getFileItemsList(): MutableList<Task>? = operationData.attachments.toMutableList()

    /**
     * Opens the summary with an empty title, but only when the nav host currently shows the
     * BlankFragment; otherwise nothing happens.
     */
    protected fun resetSummaryFragment() {
        (currentNavHostFragment.childFragmentManager.fragments[0] as? BlankFragment)
            ?.navigateToSummary(OperationSummarySubmitFragment.Config(""))
    }

    override fun onStartDateChanged(dateTimeInMillis: Long) {
        // Moves the field to the new start time, then lets the summary page finish its submission.
        backDateView?.setBackDate(Date(dateTimeInMillis), true)
        summaryFragment?.finishSubmission()
    }

    /**
     * Remembers the field's time before overwriting it, so cancelling can put it back. The end
     * time becomes both the minimum and the shown date. The field then appears with two one-shot
     * handlers: cancel restores the old time and hides the field, while a pick logs a start and
     * finishes the submission. Each handler clears both, which also drops the onDateTimeSelected
     * handler set in setupViews.
     */
    override fun onEndDateChanged(dateTimeInMillis: Long) {
        backDateView?.apply {
            val previousDateTime = getUpdatedDateTime()

            this.setMinDateTime(dateTimeInMillis)
            this.setBackDate(Date(dateTimeInMillis))
            show()
            onCancelled = {
                setBackDate(previousDateTime?.let { Date(it) })
                submitOperation()
                onCancelled = null
                onDateTimeSelected = null
            }

            onDateTimeSelected = {
                presenter.logStart()

                summaryFragment?.finishSubmission()
                onCancelled = null
                onDateTimeSelected = null
            }
        }
    }

    /**
     * The editor opens editable and dated with the operation date, with attaching allowed per
     * canAttachFiles and the session's file-geolocation flag in the last two location slots; it
     * opens only when the nav host's first child is a BlankFragment.
     */
    protected open fun openNotesAndAttachments(attachments: ArrayList<Task>) {
        val noteCfg = NorvanoNoteFragment.Config(
            operationData.notes.stringValue,
            NorvanoNoteFragment.NoteMeta(
                canEdit = true,
                title = null,
                who = null,
                date = operationData.operationDate
            ),
            attachments = attachments,
            attachmentMeta = NorvanoNoteFragment.AttachmentMeta(canAttachFiles()),
            locationMeta = NorvanoNoteFragment.LocationMeta(
                false,
                false,
                SessionManager.hasFileGeolocation(),
                SessionManager.hasFileGeolocation()
            )
        )
        (currentNavHostFragment.childFragmentManager.fragments[0] as? BlankFragment)?.navigateToNote(noteCfg)
    }

    override fun resetDefaults() {
        presenter.logStart()
    }

    protected fun onDetachPresenter() {
        presenter.logStepCompleted()
    }

    override fun resetBackDate() {
        presenter.logSectionOpened(OperationSection.Backdate)
    }

    override fun isBackDateSet(): Boolean = submitting

    override val backDate: Long
        get() = dateTimeMillis

    /**
     * The edit item exists only when canAttachFiles is true. Its icon is comment once there is any
     * note text or attachment, for example empty text with one attachment, and add otherwise. Each
     * menu build also sets pan mode, so the keyboard shifts the window rather than resizing it.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val result = super.onCreateOptionsMenu(menu)
        if (canAttachFiles()) {
            menu.addMenuItemWithIcon(R.id.menu_edit, R.string.image_option, R.drawable.add)
            val iconRes = if (operationData.notes.stringValue.isNotEmpty()
                || operationData.attachments.isNotEmpty()
            ) {
                R.drawable.comment
            } else {
                R.drawable.add
            }
            val drawable = iconRes.getTintedDrawable(null)
            menu.findItem(R.id.menu_edit)?.let { it.icon = drawable }
        }

        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        return result
    }

    override fun finish() {
        // Deletes the attachments' files; the guard covers a finish that runs before restoreState
        // assigned the operation.
        if (this::operationData.isInitialized) deleteAttachmentFiles(operationData.attachments as MutableList<Task>)
        super.finish()
    }

    override fun onOptionsItemSelected(item: MenuItem) = when (item.itemId) {
        R.id.menu_edit -> {
            presenter.logSectionOpened(OperationSection.NotesAndAttachments)
            @Suppress("UNCHECKED_CAST")
            openNotesAndAttachments(operationData.attachments as? ArrayList<Task> ?: ArrayList())
            true
        }

        else -> super.onOptionsItemSelected(item)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Copies the field's time into the operation before parceling it; with no field the date
        // is set to null.
        operationData.operationDate = backDateView?.getUpdatedDateTime()?.let { Date(it) }
        // The cast requires the operation to be Parcelable and throws ClassCastException
        // otherwise.
        outState.putParcelable("OPERATION_DATA", operationData as Parcelable)
        if (initJson.isNotEmpty())
            outState.putString("INIT_JSON", initJson)
    }

    override fun onFilesSubmitted(confirmedExceptions: Set<*>) {
        // Only String entries are kept; the date is taken from the field the same way
        // onSaveInstanceState takes it.
        operationData.confirmedExceptions.addAll(confirmedExceptions.filterIsInstance<String>())

        operationData.operationDate = backDateView?.getUpdatedDateTime()?.let { Date(it) }
    }

    /**
     * Cancelling and clearing the back date end alike: the field is hidden and the summary is told
     * to finish.
     */
    override fun onSubmitCancelled() {
        submitOperation()
    }

    override fun clearBackDate() {
        submitOperation()
    }

    override fun setMinDate(dateTimeInMillis: Long) {
        // Only stores the value; the field's own minimum is left as it is.
        dateTimeMillis = dateTimeInMillis
    }

    /**
     * Shows the back-date help spotlight over the given rectangle, inside the root container.
     */
    override fun onCalendarBoundsChanged(rect: Rect, defaultDate: Long?) {
        val spotlight = SpotlightModel(
            rect = rect,
            title = R.string.backdate_help_title.resString(),
            text = getLocalizedString(R.string.backdate_help_text),
            tooltip = AppScreen.BackdateOperation,
            updatedDateTime = defaultDate
        )

        showToolTip(
            NorvanoSpotlightFragment.Data(listOf(spotlight), false),
            AppScreen.BackdateOperation,
            rootContainer.id
        )
    }

    private fun submitOperation() {
        backDateView?.hide()
        summaryFragment?.finishSubmission()
    }

    /** Runs once the operation is restored (from saved state or the intent). */
    protected open fun restoreOperationData(savedInstanceState: Bundle?) {}

    /** Runs as the views are set up: screens add their page here. */
    protected open fun setupBackDateView() {}

    /** Runs after setupBackDateView: screens add their own header content here. */
    protected open fun onCreateContent() {}

    /** Runs after a saved note is taken into the operation. */
    protected open fun applyNoteConfig(config: NorvanoNoteFragment.Config) {}

    /** Shows or hides the back-date field. */
    protected fun applyBackDateState(visible: Boolean, animate: Boolean) {
        backDateView?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * These accessors are aliases: the first five return rootContainer and the next four return
     * fragmentContainer. The rest forward to the header frame, toolbar, binding, added fragment
     * and nav host.
     */
    protected open fun getRootContainer(): ViewGroup = rootContainer
    protected val rootContainerView: ViewGroup get() = rootContainer
    protected val mainLayout: ViewGroup get() = rootContainer
    protected val constraintRoot get() = rootContainer
    protected val rootLayout get() = rootContainer
    protected val contentFrame: ViewGroup get() = fragmentContainer
    protected val containerView: ViewGroup get() = fragmentContainer
    protected val contentRoot: ViewGroup get() = fragmentContainer
    protected open val contentContainer: ViewGroup get() = fragmentContainer
    protected val headerContainer: ViewGroup get() = midCustomFrameLayout
    protected val toolbar get() = binding.toolbar
    protected val bindingHolder get() = binding
    protected val currentFragment get() = getAddedFragment()
    protected val hostFragment get() = currentNavHostFragment

    /** The action bar's title, as screens that set its text name it. */
    protected inner class TitleView {
        /**
         * Reads and writes go straight to the action bar's title; with no action bar the getter
         * gives null and the setter does nothing.
         */
        var text: CharSequence?
            get() = supportActionBarCompat?.title
            set(value) {
                supportActionBarCompat?.title = value
            }
    }
    /**
     * Each access builds a new wrapper; it holds no state, so the instances are interchangeable.
     */
    protected val titleView get() = TitleView()

    /** The operation's date, as screens that reset it name it. */
    protected var operationDate: Date?
        get() = operationData.operationDate
        set(value) {
            operationData.operationDate = value
        }

    /** False once the session's token is gone (after a logout). */
    protected fun isSessionValid(): Boolean = ApiClient.hasAuthToken()
    protected open fun getScreenTitle(): String = getTitleText()
    protected open fun hasNotes(): Boolean = canAttachFiles()

    protected open val subtitleText: String? get() = null
    protected open val isFlagged: Boolean get() = false

    /** The operation type, as a screen names it (screenType or getNoteType). */
    protected open val screenType: OperationType? get() = null
    protected open fun getNoteType(): OperationType? = screenType
    /**
     * The default chain getNoteType → screenType yields null, so a subclass must override one of
     * them with a non-null value or this throws NullPointerException.
     */
    override fun getOperationType(): OperationType = getNoteType()!!

    /** Whether the operation differs from how it was opened; leaving then asks first. */
    protected open val hasUnsavedChanges: Boolean get() = false
    protected open fun hasUnsavedChanges(): Boolean = hasUnsavedChanges
    /**
     * By default both forms return false, so leaving asks nothing; overriding either form is
     * enough.
     */
    override fun shouldConfirmExit(): Boolean = hasUnsavedChanges()

    /** The submit button asks the screen how to submit; by default the summary opens. */
    override fun onSubmit() = showSubmitDialog()
    /**
     * Overriding showSubmitDialog replaces the default chain down to resetSummaryFragment.
     */
    protected open fun showSubmitDialog() = showSummary()
    protected fun showSummary() = resetSummaryFragment()
    protected fun closeFlow() = closeActivity()

    protected open fun onEmptyAction(additive: Additive) {}
    protected open fun onFragmentChildAdded(fragment: BaseFragment2, containerId: Int) {}

    private val pendingRequests = mutableListOf<RequestHandle>()

    /** Keeps a running request, cancelled when the screen is destroyed. */
    protected fun addDisposable(request: RequestHandle?) {
        // A null handle is ignored.
        request?.let { pendingRequests.add(it) }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels every handle still held; the list is not cleared afterwards.
        pendingRequests.forEach { it.cancel() }
    }

    companion object

}
