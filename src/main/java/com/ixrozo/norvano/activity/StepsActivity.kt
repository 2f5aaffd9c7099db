/*
 * Walks the user through the steps of one job in a work order. The screen has a collapsible work
 * order summary, the current step's instructions in a web view, the step's fields in a list, and
 * buttons to take or start the job, move between steps and submit. The job and work order come
 * from DataHolder in onCreate; unless they were already fetched, they are reloaded from the job's
 * endpoint before the first step is drawn. Field taps open input activities, pickers or the live
 * search overlay and leave a pending callback, which onActivityResult or onSearchResultSelected
 * runs once with the result. Dip fields on the same tank share one DipState in fieldStates, and
 * their dip, volume and transfer amount are recomputed from each other with QuameNexManager's
 * tables. Submitting builds a Submission from the fields and operator notes and sends it either
 * directly or through the summary fragment in the navigation host.
 */
package com.ixrozo.norvano.activity

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ImageSpan
import android.util.TypedValue
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.ChangeBounds
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.listeners.ClickEventHook
import com.ixrozo.norvano.ApiClient
import com.ixrozo.norvano.ApiError
import com.ixrozo.norvano.App
import com.ixrozo.norvano.SessionManager
import com.ixrozo.norvano.AutoSizeTextView
import com.ixrozo.norvano.Badge
import com.ixrozo.norvano.SpotlightActivity
import com.ixrozo.norvano.DialogHelper
import com.ixrozo.norvano.appendSpannedText
import android.graphics.Typeface
import android.text.style.StyleSpan
import com.ixrozo.norvano.DipState
import com.ixrozo.norvano.tank
import com.ixrozo.norvano.id
import com.ixrozo.norvano.volume
import com.ixrozo.norvano.direction
import com.ixrozo.norvano.allowsDecimal
import com.ixrozo.norvano.reading
import com.ixrozo.norvano.resultingDip
import com.ixrozo.norvano.side
import com.ixrozo.norvano.index
import com.ixrozo.norvano.QuameNexException
import com.ixrozo.norvano.QuameNexManager
import com.ixrozo.norvano.DividerDecoration
import com.ixrozo.norvano.FieldFooterAdapter
import app.form.InputField
import com.ixrozo.norvano.FieldLabelItem
import app.fastadapter.withIdentifier
import com.mikepenz.fastadapter.adapters.FastItemAdapter
import com.mikepenz.fastadapter.GenericItem
import com.ixrozo.norvano.ui.workOrder.jobList.JobsListActivity
import com.ixrozo.norvano.HtmlBuilder
import transitions.TransitionEndListener
import com.ixrozo.norvano.MesuredHeightWebView
import com.ixrozo.norvano.R
import com.ixrozo.norvano.SnappingLinearLayoutManager
import com.ixrozo.norvano.SummaryResizeListener
import com.ixrozo.norvano.NorvanoAppButton
import com.ixrozo.norvano.WorkOrdersErrorView
import com.ixrozo.norvano.addMenuItemWithIcon
import com.ixrozo.norvano.disableTouches
import com.ixrozo.norvano.enableTouches
import app.ui.applyFragmentOps
import app.ui.visibleRectOf
import app.ui.createColorDrawable
import app.ui.deleteAttachmentFiles
import app.ui.loadAttachmentDrawables
import com.ixrozo.norvano.formatNumberWithRounding
import com.ixrozo.norvano.fragments.BlankFragment
import com.ixrozo.norvano.fragments.LiveSearchFragment
import com.ixrozo.norvano.fragments.ProductDetailsPairsDecoration
import com.ixrozo.norvano.fragments.NorvanoNoteFragment
import com.ixrozo.norvano.fragments.NorvanoSpotlightFragment
import com.ixrozo.norvano.localizedString
import app.model2.ReassignmentPayload as AssignmentRequest
import app.model2.AssignedStatus as AssignmentStatus
import app.model2.Task as Attachment
import app.model2.BarrelModel as Barrel
import com.ixrozo.norvano.model.BarrelFieldViewHolder
import com.ixrozo.norvano.model.DipFieldViewHolder
import com.ixrozo.norvano.model.dipSideView
import com.ixrozo.norvano.model.volumeSideView
import app.model2.MeasureStage as DipMode
import app.model2.FieldModel as Field
import app.model2.FieldType
import app.model2.SideType as InputSide
import app.model2.JobModel as JobData
import workorder.WorkOrderStatus as JobStatus
import app.model2.SimpleSearchResult as LiveSearchResult
import app.model2.DeferredResult
import app.model2.PickListItem as Option
import app.model2.SpotlightModel as SpotlightItem
import com.ixrozo.norvano.AppScreen
import app.model2.StepModel as Step
import app.model2.JobSubmission as Submission
import com.ixrozo.norvano.ResultStatus
import com.ixrozo.norvano.model.TransferFieldViewHolder
import com.ixrozo.norvano.model.TransferType
import workorder.WorkOrderModel as WorkOrder
import app.model2.TagModel as NoteTag
import com.ixrozo.norvano.postWithDelay
import com.ixrozo.norvano.postDelayed2
import com.ixrozo.norvano.setGoneWhenFlag
import com.ixrozo.norvano.setInvisibleWhenFlag
import com.ixrozo.norvano.showFadingOverlayWithCallback
import com.ixrozo.norvano.summaryPage.fragments.OperationSummarySubmitFragment
import com.ixrozo.norvano.tintIcon
import com.ixrozo.norvano.getTintedDrawable
import com.ixrozo.norvano.showFadingOverlay
import android.widget.FrameLayout
import androidx.appcompat.widget.Toolbar
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.Serializable
import java.lang.ref.WeakReference
import java.util.Date
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import com.ixrozo.norvano.getLocalizedString

/**
 * Besides being the screen, the activity is the summary height listener, the divider filter for
 * the fields list, and the listener for the live search, note and submit summary fragments, so
 * those fragments call straight back into it.
 */
class StepsActivity : SpotlightActivity(), SummaryResizeListener, DividerDecoration.ViewFilter,
    LiveSearchFragment.OnLiveSearchInteractionListener,
    NorvanoNoteFragment.INorvanoNoteFragmentListener, OperationSummarySubmitFragment.OnProcessSummaryListener {

    //region Views

    val hostActionBar: ActionBar? by lazy { supportActionBar }
    /**
     * Read by dismissLiveSearch to remove the live search fragment; null-safe calls skip the
     * removal when it is null.
     */
    val hostFragmentManager: FragmentManager? by lazy { supportFragmentManager }
    private val navController: NavController by lazy {
        Navigation.findNavController(this, R.id.navigationFragment)
    }
    /**
     * The !! throws when the layout has no navigationFragment. Back handling, the paperclip menu
     * and submitting all read childFragmentManager.fragments[0] as the host's current fragment.
     */
    protected val navHostFragment by lazy { supportFragmentManager.findFragmentById(R.id.navigationFragment)!! }

    // The views of activity_steps, looked up by their ids.
    private val steps_toolbar: Toolbar? get() = findViewById(R.id.steps_toolbar)
    /**
     * findViewById runs again on every read. It returns null before setContentView or when the id
     * is missing, so non-null getters like this one fail when read at that point.
     */
    private val steps_root: View get() = findViewById(R.id.steps_root)
    private val steps_mainContent: ConstraintLayout get() = findViewById(R.id.steps_mainContent)
    private val steps_workorder_summary_wrapper: View get() = findViewById(R.id.steps_workorder_summary_wrapper)
    private val steps_summery_text_container: LinearLayout get() = findViewById(R.id.steps_summery_text_container)
    private val steps_bottom_buttons: ConstraintLayout get() = findViewById(R.id.steps_bottom_buttons)
    private val steps_overlay_wrapper: FrameLayout get() = findViewById(R.id.steps_overlay_wrapper)
    private val steps_summery_text_view: MesuredHeightWebView get() = findViewById(R.id.steps_summery_text_view)
    private val steps_button_start_take: NorvanoAppButton get() = findViewById(R.id.steps_button_start_take)
    private val steps_button_back: NorvanoAppButton get() = findViewById(R.id.steps_button_back)
    private val steps_button_next_submit: NorvanoAppButton get() = findViewById(R.id.steps_button_next_submit)
    private val steps_summary_expand_icon: ImageView get() = findViewById(R.id.steps_summary_expand_icon)
    private val steps_step_count_text_view: TextView get() = findViewById(R.id.steps_step_count_text_view)
    private val steps_general_instruction_button: ImageButton get() = findViewById(R.id.steps_general_instruction_button)
    private val steps_workorder_summary_recyclerview: RecyclerView get() = findViewById(R.id.steps_workorder_summary_recyclerview)
    private val steps_assignment_button: Button get() = findViewById(R.id.steps_assignment_button)
    private val steps_recyclerview: RecyclerView get() = findViewById(R.id.steps_recyclerview)
    private val steps_empty_message_label: AutoSizeTextView get() = findViewById(R.id.steps_empty_message_label)
    private val steps_op_notes_button: ImageButton get() = findViewById(R.id.steps_op_notes_button)
    private val steps_op_notes_badge: Badge get() = findViewById(R.id.steps_op_notes_badge)
    private val steps_error_view: WorkOrdersErrorView get() = findViewById(R.id.steps_error_view)
    private val steps_fields_and_buttons_wrapper: ConstraintLayout get() = findViewById(R.id.steps_fields_and_buttons_wrapper)

    // Header containing title, error, and summary box
    private lateinit var instructionsButton: ImageButton
    /**
     * These lateinit views are assigned in bindViews, which onCreate calls right after
     * setContentView; reading one before that throws UninitializedPropertyAccessException.
     */
    private lateinit var opNotesButton: ImageButton
    private lateinit var opNotesBadge: Badge
    private lateinit var assignmentButton: Button
    private lateinit var errorView: WorkOrdersErrorView
    private lateinit var stepCounterLabel: TextView
    private lateinit var summaryTextView: MesuredHeightWebView
    private lateinit var summaryTextContainer: LinearLayout
    private lateinit var expandIcon: ImageView
    private lateinit var summaryRecyclerView: RecyclerView
    /**
     * Created in setupSummaryList and filled by refreshSummary with rows whose identifiers are
     * fixed at 0 to 8.
     */
    private lateinit var summaryAdapter: FastItemAdapter<JobsListActivity.WorkOrderSummaryItem>
    private lateinit var mainContent: ConstraintLayout

    // Content
    private lateinit var fieldsAndButtonsWrapper: ConstraintLayout
    private lateinit var fieldsRecyclerView: RecyclerView
    /**
     * Holds three items for each field of the current step (label, the field itself and a footer)
     * and is rebuilt on every goToStep.
     */
    private lateinit var fieldsAdapter: FastItemAdapter<GenericItem>
    private lateinit var emptyMessageLabel: AutoSizeTextView
    /**
     * Set when a live search field is tapped. dismissLiveSearch removes the fragment but does not
     * clear this reference, so handleBack also checks isVisible before treating the search as
     * open.
     */
    private var liveSearchFragment: LiveSearchFragment? = null

    // Interaction
    private lateinit var startOrTakeButton: NorvanoAppButton
    /**
     * The back button always goes one step back. The other two buttons read the ButtonAction that
     * updateButtons stores in their tag.
     */
    private lateinit var backButton: NorvanoAppButton
    private lateinit var nextOrSubmitButton: NorvanoAppButton

    //endregion

    //region State
    private var job = JobData()
    /**
     * Used only for the summary rows and for the work-order-level reassign request in assignToMe.
     */
    private var workOrder = WorkOrder()
    /**
     * Zero-based index into steps. Changed by goToStep, and by restoreConfig when the activity is
     * recreated; saved as InternalConfiguration.stepNumber.
     */
    var stepIndex = 0
        private set
    /**
     * Tracks which constraint layout toggleSummary last applied; toggleSummaryIfNeeded reads it to
     * collapse the summary before step changes and dialogs.
     */
    private var summaryExpanded = false
    /**
     * One DipState per tank id, shared by every dip field on that tank in all steps, so a pre dip
     * on one step and a post dip on a later step read the same object. It is not written in
     * onSaveInstanceState.
     */
    var fieldStates: MutableMap<String, DipState> = LinkedHashMap()
        private set
    private var animDuration = 250L
    /**
     * Set when startJob sends the start request and cleared if that request fails. It hides the
     * Start button, stops checkAssignment from sending the request again, and makes handleBack
     * prompt before leaving.
     */
    private var takenByMe = false
    /**
     * Decides in onCreate whether loadJob runs. loadJob sets it to true after a successful fetch,
     * and it is saved with the job.
     */
    private var hasPreFetchedData = false
    private val noteTags = emptyList<NoteTag>()
    private val editable = true
    /**
     * Read once, when the activity is constructed. When true, the operator notes button and badge
     * are hidden, notes are edited from the paperclip menu, and submitting goes through
     * OperationSummarySubmitFragment instead of submitRequest.
     */
    private val isOpNotesHidden = SessionManager.hasWorkorderJobAttachments()
    /**
     * Status string ("draft" or "finished") stored by submitWithStatus and read later by
     * submitRequest or onSubmitConfirmed, once the summary fragment confirms.
     */
    private var submitType = ""
    /**
     * Whether submitRequest finishes the activity after a successful submit; every caller shown
     * passes true.
     */
    private var finishOnSuccess = false
    //endregion

    //region Result callbacks
    private var pendingTextCallback: ((String) -> Unit)? = null
    /**
     * Like pendingTextCallback above, each of these holds the action for one outstanding child
     * activity or overlay. It is set just before launch and run at most once when the result comes
     * back, and a newer tap replaces an older pending one.
     */
    private var pendingPlaceCallback: ((LiveSearchResult?) -> Unit)? = null
    private var pendingRowCallback: ((List<Barrel>) -> Unit)? = null
    private var pendingRoutingCallback: ((List<Option>, String) -> Unit)? = null
    //endregion

    // Waits for the attachments menu item to be laid out, then shows its spotlight.
    private val itemVisibleChecking = GlobalScope.launch(Dispatchers.Default, CoroutineStart.LAZY) {
        // CoroutineStart.LAZY keeps this from running until onCreateOptionsMenu calls start.
        // Calling start on a job that has already started does nothing, so rebuilding the menu
        // does not show the spotlight twice. onDestroy cancels the job, which also ends the
        // polling in checkIfMenuVisible.
        val rect = checkIfMenuVisible()
        // Switches to the main dispatcher because showToolTip works with views; the rectangle was
        // measured on the Default dispatcher.
        launch(Dispatchers.Main) {
            val item = SpotlightItem(
                rect,
                getLocalizedString(R.string.attachments),
                getLocalizedString(R.string.attachment_feature_content),
                AppScreen.WorkOrderAttachments,
                R.drawable.ic_paperclip_without_attachment_24x24
            )
            val data = NorvanoSpotlightFragment.Data(listOf(item), false)
            showToolTip(data, AppScreen.WorkOrderAttachments, steps_root.id)
        }
    }

    /**
     * Reads job.steps on every access, so replacing job in loadJob changes the steps at once.
     */
    val steps: List<Step>
        get() = job.steps

    /**
     * Null when steps is empty or stepIndex is out of range; most step-related methods check this
     * before acting.
     */
    val currentStep: Step?
        get() = steps.getOrNull(stepIndex)

    //region Notes
    override fun onNoteConfigSaved(config: NorvanoNoteFragment.Config) {
        // Copies back only the note text. Nothing is stored when the job has no operatorNotes
        // field.
        job.operatorNotes?.stringValue = config.text
    }

    /**
     * Returns the job's own list, not a copy.
     */
    fun getAttachments(): List<Attachment> = job.attachments

    fun getNoteTags(): List<NoteTag> = noteTags

    fun isEditable(): Boolean = editable

    // The submit summary that submitWithStatus opens: it shows the job's attachments, uploads
    // them, and hands the confirmed exceptions to onSubmitConfirmed.
    override fun provideActionBar(): ActionBar? = hostActionBar

    /**
     * The fragment-facing accessors below feed the submit summary fragment with this job's data.
     */
    override fun provideFragmentManager(): FragmentManager = supportFragmentManager

    /**
     * toMutableList makes a new list, so the fragment's edits to it do not change job.attachments.
     */
    override fun getFileItemsList(): MutableList<Attachment> = job.attachments.toMutableList()

    /**
     * Null means the summary fragment shows no extra summary rows.
     */
    override fun getSummaryItemsList(): MutableList<GenericItem>? = null

    /**
     * Keeps only the String elements of the confirmed set; anything else is dropped before
     * onSubmitConfirmed.
     */
    override fun onFilesSubmitted(files: Set<*>) = onSubmitConfirmed(files.filterIsInstance<String>().toSet())

    /**
     * Builds the submission with the submitType that submitWithStatus stored, adds the confirmed
     * exceptions and job.attachments, and sends it. The weak reference drops the result if the
     * activity is gone. The outcome goes to the summary fragment's finish, and only when that
     * fragment is still the host's current fragment.
     */
    fun onSubmitConfirmed(confirmedExceptions: Set<String>) {
        val submission = buildSubmission(submitType)
        submission.exceptionList.addAll(confirmedExceptions)
        submission.attachments = job.attachments
        val weakRef = WeakReference(this)
        ApiClient.submitWorkorder(submission) { result, error ->
            val activity = weakRef.get() ?: return@submitWorkorder
            activity.submitSummaryFragment()?.finish(error)
        }
    }
    //endregion

    //region Lifecycle

    override fun onCreate(savedInstanceState: Bundle?) {
        // If no configuration is stored, restoreConfig throws. An exit dialog is then shown and
        // onCreate returns before any layout is set, so none of the setup below runs.
        super.onCreate(savedInstanceState)
        // True only when the activity is recreated with saved state; only then are stepIndex and
        // the attachment drawables restored.
        val restoring = savedInstanceState != null
        try {
            restoreConfig(restoring)
            statusBarFlag = true
        } catch (e: DataHolder.ConfigStorageErrors) {
            statusBarFlag = false
            showExitDialog()
            return
        }
        // Must come before setupToolbar and bindViews, because their view getters look views up in
        // this layout.
        setContentView(R.layout.activity_steps)

        setupToolbar()
        bindViews()
        setupSummaryWebView()
        setupButtons()
        // setupSummaryList fills the summary from the job and work order that restoreConfig
        // loaded, so the summary shows before loadJob finishes.
        setupSummaryList()

        // Hide empty message and buttons until the step is shown
        emptyMessageLabel.alpha = 0f
        startOrTakeButton.visibility = View.GONE
        backButton.visibility = View.GONE
        expandIcon.visibility = View.GONE
        instructionsButton.visibility = View.GONE
        // Always opens the first step's instructions, whatever step is current; updateStepHeader
        // shows this button only on later steps.
        instructionsButton.setOnClickListener { showInstructions(0) }

        opNotesButton.setInvisibleWhenFlag(isOpNotesHidden)
        opNotesBadge.setInvisibleWhenFlag(isOpNotesHidden)
        // The badge shows "!" in dark green on white. It stays GONE until refreshOpNotes finds
        // note text.
        if (!isOpNotesHidden) {
            opNotesButton.setOnClickListener { showOpNotes() }
            opNotesBadge.setColor(R.color.white)
            opNotesBadge.badgeTextView.setTextColor(ContextCompat.getColor(this, R.color.darkGreen))
            opNotesBadge.popIn(0.0)
            opNotesBadge.setTextWithoutAnimation("!")
            opNotesBadge.setTextSize(10f)
            opNotesBadge.visibility = View.GONE
        }

        fieldsAdapter = FastItemAdapter()
        // Stable ids rely on the identifiers that goToStep gives each label and field item.
        fieldsAdapter.setHasStableIds(true)
        val decoration = DividerDecoration(this)
        // The decoration asks accepts() which rows get a divider; the weak reference keeps the
        // decoration from holding the activity.
        decoration.setFilterRef(WeakReference(this))
        fieldsRecyclerView.layoutManager = SnappingLinearLayoutManager(this)
        fieldsRecyclerView.addItemDecoration(decoration)
        fieldsRecyclerView.isNestedScrollingEnabled = false
        fieldsRecyclerView.adapter = fieldsAdapter
        setupFieldAdapterListeners()

        // Without pre-fetched data, loadJob fetches the job and then runs the same three calls as
        // the else branch. With pre-fetched data, goToStep redraws the saved stepIndex. Because
        // stepIndex already equals that index, no slide animation plays.
        if (!hasPreFetchedData) {
            loadJob()
        } else {
            checkQuameNex()
            refreshOpNotes()
            goToStep(stepIndex, false)
        }
    }

    /**
     * Adds the details item first, so menu.getItem(0) below is always the details item. It also
     * sets the action bar colours and the pan soft-input mode every time the menu is built.
     */
    @SuppressLint("ResourceType")
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menu.addMenuItemWithIcon(R.id.menu_action_details, R.string.menu_steps_list_details, R.drawable.ic_details)
        if (SessionManager.hasWorkorderJobAttachments()) {
            var iconResource = R.drawable.ic_paperclip_without_attachment_24x24
            menu.addMenuItemWithIcon(R.id.paperclip_view, R.string.menu_notes, R.drawable.ic_paperclip_without_attachment_24x24)
            val menuView = menu.findItem(R.id.paperclip_view)
            val notes: CharSequence = job.operatorNotes?.stringValue ?: ""
            // For example, empty notes and no attachments keep the plain paperclip; any note text
            // or any attachment switches it to the with-attachment icon.
            if (!(notes.length == 0 && job.attachments.isEmpty())) {
                iconResource = R.drawable.ic_paperclip_with_attachment_29x24
            }
            menuView.setIcon(getDrawable(iconResource))
            // Starts the lazy spotlight job only when the paperclip item exists.
            itemVisibleChecking.start()
        }

        val item = menu.getItem(0)
        tintIcon(this, item, ContextCompat.getColor(this, R.color.white))

        hostActionBar?.setBackgroundDrawable(createColorDrawable(R.color.darkGreen))
        hostActionBar?.setHomeAsUpIndicator(R.drawable.ic_close_black_24dp.getTintedDrawable(R.color.white))

        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)

        return true
    }

    /**
     * Details toggles the summary. The paperclip checks assignment without starting the job,
     * collapses the summary, builds a note config from the current notes, date, attachments and
     * geolocation settings, and asks BlankFragment to open the note screen. If the host's current
     * fragment is not BlankFragment, nothing opens but true is still returned.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_action_details -> {
                toggleSummary()
                return true
            }
            R.id.paperclip_view -> {
                // checkAssignment has already shown the assignment dialog here; the item then
                // falls through to super.
                if (!checkAssignment()) {
                    return super.onOptionsItemSelected(item)
                }
                toggleSummaryIfNeeded()
                val prevNotes = job.operatorNotes?.stringValue ?: ""
                val prevMeta = NorvanoNoteFragment.NoteMeta(false, null, null, job.operatorNotes?.dateValue)
                // If attachments is not an ArrayList, the cast fails and an empty list is passed
                // instead.
                val prevAttachments = job.attachments as? ArrayList<Attachment> ?: ArrayList()
                val attachmentMeta = NorvanoNoteFragment.AttachmentMeta()
                val locationMeta = NorvanoNoteFragment.LocationMeta(false, false, SessionManager.hasFileGeolocation(), SessionManager.hasFileGeolocation())
                val noteConfig = NorvanoNoteFragment.Config(prevNotes, prevMeta, prevAttachments, attachmentMeta, locationMeta, false)

                val blankFragment = navHostFragment.childFragmentManager.fragments[0] as? BlankFragment
                blankFragment?.navigateToNote(noteConfig)
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    // A spotlight over the screen keeps the back press; it is closed from its own buttons.
    private fun consumeBackPress(): Boolean = isSpotlightShowing

    /**
     * super.onBackPressed is never called. Back does nothing while a spotlight is up or while
     * another fragment is current in the host, and otherwise goes to handleBack, which decides
     * whether and how the activity finishes.
     */
    override fun onBackPressed() {
        if (consumeBackPress()) return

        if (navHostFragment.childFragmentManager.fragments[0] is BlankFragment) {
            handleBack()
        }
    }

    /**
     * Same rule as onBackPressed for the close icon. Returning false leaves the up navigation to
     * handleBack.
     */
    override fun onSupportNavigateUp(): Boolean {
        if (navHostFragment.childFragmentManager.fragments[0] is BlankFragment) {
            handleBack()
        }
        return false
    }

    /**
     * Handles results only for result code 100 with data. Numeric input (request code
     * NumericInputActivity.getLandscapeColumns(), extra "numericInputValue") and multi-line text
     * (extra "value") pass their string to pendingTextCallback. Barrel and routing results update
     * a field directly or through their own callbacks. pendingTextCallback is cleared at the end
     * whatever the result code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == 100 && data != null) {
            val value: String?
            if (requestCode == NumericInputActivity.getLandscapeColumns()) {
                value = data.getStringExtra("numericInputValue") ?: return
            } else if (requestCode == MultiTextInputActivity.REQUEST_CODE) {
                value = data.getStringExtra("value") ?: return
            } else {
                if (requestCode == BarrelsActivity.REQUEST_CODE) {
                    // The barrel result comes from BarrelsActivity.getResult(), not from the
                    // intent; when it is null, handling stops.
                    val result = BarrelsActivity.getResult() ?: return
                    val barrelField = result.field
                    val rowCallback = pendingRowCallback
                    // With no pending callback, the result goes to the current step's field that
                    // matches both fieldId and fieldName; when no field matches, it is dropped.
                    if (rowCallback == null) {
                        currentStep?.fields
                            ?.firstOrNull { it.fieldId == barrelField.fieldId && it.fieldName == barrelField.fieldName }
                            ?.barrels = barrelField.barrels
                    } else {
                        rowCallback(barrelField.barrels)
                    }
                    pendingRowCallback = null
                } else if (requestCode == RoutingActivity.requestCode) {
                    // The routing screen returns the whole edited field as a parcelable "field"
                    // extra carrying the selected values and string value.
                    val routingData = data.getParcelableExtra<Field>("field") ?: return
                    if (pendingRowCallback == null) {
                        val routedField = currentStep?.fields
                            ?.firstOrNull { it.fieldId == routingData.fieldId && it.fieldName == routingData.fieldName }
                        routedField?.selectedValues = routingData.selectedValues
                        routedField?.stringValue = routingData.stringValue
                    } else {
                        pendingRoutingCallback?.invoke(routingData.selectedValues, routingData.stringValue)
                    }
                    pendingRoutingCallback = null
                }
                // Barrel, routing and unknown request codes leave value null, so
                // pendingTextCallback is not run for them.
                value = null
            }
            if (value != null) {
                pendingTextCallback?.invoke(value)
            }
            // Rebinds every row, because any callback above may have changed a field shown in the
            // list.
            fieldsAdapter.notifyAdapterDataSetChanged()
        }
        pendingTextCallback = null
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the spotlight job, which may still be polling for the paperclip view.
        itemVisibleChecking.cancel()
    }

    // Saves the current job and step so they can be restored later.
    override fun onSaveInstanceState(outState: Bundle) {
        // Uses the same keys and activityConfigUuid that restoreConfig reads, so a recreated
        // activity gets the current job, work order, pre-fetch flag and step index.
        super.onSaveInstanceState(outState)
        val store = DataHolder
        store.save(
            activityConfigUuid,
            "StepsActivity:ARG_ACTIVITY_CONFIG",
            ActivityConfiguration(job, workOrder, hasPreFetchedData),
            ActivityConfiguration.serializer()
        )
        store.save(
            activityConfigUuid,
            "StepsActivity:ARG_INTERNAL_CONFIG",
            InternalConfiguration(stepIndex),
            InternalConfiguration.serializer()
        )
    }

    /**
     * Deletes the job's attachment files on every finish path, including discarding from
     * handleBack and finishing after a successful submit.
     */
    override fun finish() {
        cleanUpAttachments()
        super.finish()
    }
    //endregion

    //region Setup

    private fun setupToolbar() {
        // Without a toolbar, no support action bar is set and the action bar calls elsewhere find
        // nothing to change.
        if (steps_toolbar == null) return
        setSupportActionBar(steps_toolbar)
        hostActionBar?.setHomeAsUpIndicator(R.drawable.ic_close_black_24dp.getTintedDrawable(R.color.white))
        hostActionBar?.setDisplayHomeAsUpEnabled(true)
        // currentStep is null until steps exist, which leaves the title null.
        updateTitle()
    }

    /**
     * Copies each view getter into its lateinit field once, so later code does not call
     * findViewById again.
     */
    private fun bindViews() {
        summaryTextView = steps_summery_text_view
        startOrTakeButton = steps_button_start_take
        backButton = steps_button_back
        nextOrSubmitButton = steps_button_next_submit
        summaryTextContainer = steps_summery_text_container
        expandIcon = steps_summary_expand_icon
        stepCounterLabel = steps_step_count_text_view
        instructionsButton = steps_general_instruction_button
        summaryRecyclerView = steps_workorder_summary_recyclerview
        assignmentButton = steps_assignment_button
        fieldsRecyclerView = steps_recyclerview
        emptyMessageLabel = steps_empty_message_label
        opNotesButton = steps_op_notes_button
        opNotesBadge = steps_op_notes_badge
        errorView = steps_error_view
        mainContent = steps_mainContent
        fieldsAndButtonsWrapper = steps_fields_and_buttons_wrapper
    }

    /**
     * JavaScript is off, and the page's height reaches resize through onPageFinished. The
     * background is transparent. setOnClickListener makes the container clickable, so isClickable
     * is set back to false; updateExpandIcon turns it on only when the instructions overflow.
     */
    private fun setupSummaryWebView() {
        // Touches pass through to the container
        summaryTextView.userInteractionEnabled = false
        val settings = summaryTextView.settings
        settings.javaScriptEnabled = false
        summaryTextView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                // contentHeight is in CSS pixels; resize multiplies it by the display density.
                resize(view.contentHeight.toFloat())
            }
        }
        summaryTextView.setBackgroundColor(0)
        summaryTextContainer.setOnClickListener { showInstructions(stepIndex) }
        summaryTextContainer.isClickable = false
    }

    /**
     * The take/start and next/submit buttons do nothing unless updateButtons has stored a matching
     * ButtonAction in their tag.
     */
    private fun setupButtons() {
        startOrTakeButton.setOnClickListener { button ->
            val action = button.tag as? ButtonAction
            if (action != null) {
                when (action) {
                    // All three start-style actions go through startJob, which first routes users
                    // who are not assigned the job to assignToMe.
                    ButtonAction.NormalTakeIt, ButtonAction.ReAssignTakeIt, ButtonAction.Start -> startJob(action)
                    else -> {
                    }
                }
            }
        }
        nextOrSubmitButton.setOnClickListener { button ->
            val action = button.tag as? ButtonAction
            if (action != null) {
                when (action) {
                    ButtonAction.Next -> goToStep(stepIndex + 1)
                    // Submit and ReSubmit both open the same confirmation; only its title and
                    // prompt differ.
                    ButtonAction.Submit, ButtonAction.ReSubmit -> confirmSubmit(action)
                    else -> {
                    }
                }
            }
        }
        backButton.setOnClickListener {
            // Reverse makes the fields slide in from the left. goToStep ignores -1, so on the
            // first step this does nothing.
            goToStep(stepIndex - 1, direction = Direction.Reverse)
        }
    }

    private fun setupSummaryList() {
        summaryAdapter = FastItemAdapter()
        summaryAdapter.setHasStableIds(true)
        summaryRecyclerView.adapter = summaryAdapter
        // With vertical scrolling disabled, the summary list lays out all its rows inside the
        // summary wrapper.
        summaryRecyclerView.layoutManager = object : LinearLayoutManager(this) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        summaryRecyclerView.addItemDecoration(ProductDetailsPairsDecoration(8, 1))
        refreshSummary()
        // The assign button runs the same assignToMe flow as the take-it button.
        assignmentButton.setOnClickListener { assignToMe() }
    }

    private fun setupFieldAdapterListeners() {
        // Taps on labels and footers are not consumed. checkAssignment(true) may send the start
        // request before the input opens.
        fieldsAdapter.onClickListener = click@{ v, _, item, position ->
            if (item !is Field || v == null) return@click false
            if (!checkAssignment(true)) return@click false
            onFieldClicked(item, v, position)
            true
        }
        // Consumes every long click, so long presses trigger nothing else.
        fieldsAdapter.onPreLongClickListener = { _, _, _, _ -> true }
        // Each event hook binds to one child view of one view holder type and returns null for
        // other holders, so no listener goes there. These six hooks cover the dip side, volume
        // side, transfer amount, routing, barrel list and barrel scan.
        fieldsAdapter.addEventHook(object : ClickEventHook<GenericItem>() {
            override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                if (viewHolder is DipFieldViewHolder) return viewHolder.dipSideView
                return null
            }

            override fun onClick(v: View, position: Int, fastAdapter: FastAdapter<GenericItem>, item: GenericItem) {
                if (item !is Field) return
                if (!checkAssignment(true)) return
                openDipInput(item, v, InputSide.DipSide, position)
            }
        })
        fieldsAdapter.addEventHook(object : ClickEventHook<GenericItem>() {
            override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                if (viewHolder is DipFieldViewHolder) return viewHolder.volumeSideView
                return null
            }

            override fun onClick(v: View, position: Int, fastAdapter: FastAdapter<GenericItem>, item: GenericItem) {
                if (item !is Field) return
                if (!checkAssignment(true)) return
                openDipInput(item, v, InputSide.VolumeSide, position)
            }
        })
        fieldsAdapter.addEventHook(object : ClickEventHook<GenericItem>() {
            override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                if (viewHolder is TransferFieldViewHolder) return viewHolder.amountView
                return null
            }

            override fun onClick(v: View, position: Int, fastAdapter: FastAdapter<GenericItem>, item: GenericItem) {
                if (item !is Field) return
                if (!checkAssignment(true)) return
                openTransferAmountInput(item, v, position)
            }
        })
        fieldsAdapter.addEventHook(object : ClickEventHook<GenericItem>() {
            override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                if (viewHolder is TransferFieldViewHolder) return viewHolder.routingView
                return null
            }

            override fun onClick(v: View, position: Int, fastAdapter: FastAdapter<GenericItem>, item: GenericItem) {
                if (item !is Field) return
                if (!checkAssignment(true)) return
                openRouting(item, v, position)
            }
        })
        fieldsAdapter.addEventHook(object : ClickEventHook<GenericItem>() {
            override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                if (viewHolder is BarrelFieldViewHolder) return viewHolder.listView
                return null
            }

            override fun onClick(v: View, position: Int, fastAdapter: FastAdapter<GenericItem>, item: GenericItem) {
                if (item !is Field) return
                if (!checkAssignment(true)) return
                editBarrels(item, v, position)
            }
        })
        fieldsAdapter.addEventHook(object : ClickEventHook<GenericItem>() {
            override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                if (viewHolder is BarrelFieldViewHolder) return viewHolder.scanView
                return null
            }

            override fun onClick(v: View, position: Int, fastAdapter: FastAdapter<GenericItem>, item: GenericItem) {
                if (item !is Field) return
                if (!checkAssignment(true)) return
                scanBarrels(item, v, position)
            }
        })
    }
    //endregion

    //region Configuration

    @Throws(DataHolder.ConfigStorageErrors.ActivityInitException::class)
    private fun restoreConfig(restoring: Boolean) {
        // Throws ActivityInitException when no activity configuration is stored, which onCreate
        // turns into the exit dialog.
        val store = DataHolder
        val config = store.getValue(activityConfigUuid, "StepsActivity:ARG_ACTIVITY_CONFIG", ActivityConfiguration.serializer())
            ?: throw DataHolder.ConfigStorageErrors.ActivityInitException

        job = config.job
        workOrder = config.workOrder
        hasPreFetchedData = config.hasPreFetchedData

        if (restoring) {
            val internalConfig = store.getValue(activityConfigUuid, "StepsActivity:ARG_INTERNAL_CONFIG", InternalConfiguration.serializer())
            // Drawables are reloaded only when the activity is recreated, for attachments the user
            // added before.
            loadAttachmentDrawables(job.attachments)
            if (internalConfig != null) {
                // A restored index beyond the loaded steps is not corrected here; goToStep then
                // ignores it and draws no step.
                stepIndex = internalConfig.stepNumber
            }
        }
    }

    private fun cleanUpAttachments() {
        // finish calls this, so attachment files do not outlive the screen.
        deleteAttachmentFiles(job.attachments)
    }
    //endregion

    //region Summary Box

    @JavascriptInterface
    fun resize(height: Float) {
        // Posts to the WebView so the resize runs on its thread. For example, a content height of
        // 150 at density 2.0 becomes 300 px.
        summaryTextView.post {
            onSummaryHeightChanged((height * resources.displayMetrics.density).toInt())
        }
    }

    /**
     * Clamps the requested height as max(min(height, maxSummaryHeight), minSummaryHeight). With
     * fields on the step, both bounds are 100 dp, so the box stays at 100 dp. Without fields, on a
     * 1000 px main content at density 2, the bounds are 820 and 720: a height of 300 becomes 720
     * and a height of 900 becomes 820.
     */
    override fun onSummaryHeightChanged(height: Int) {
        val clampedHeight = max(min(height, maxSummaryHeight()), minSummaryHeight())
        TransitionManager.beginDelayedTransition(
            steps_mainContent,
            TransitionSet().addTransition(
                ChangeBounds().setDuration(180L).addListener(TransitionEndListener { updateExpandIcon(height) })
            )
        )
        // New layout params are set only when the clamped height differs from the WebView's
        // current height.
        if (clampedHeight != summaryTextView.height) {
            summaryTextContainer.layoutParams = ConstraintLayout.LayoutParams(0, clampedHeight)
        }
    }

    // Shows the expand icon when the instructions are taller than the summary box.
    private fun updateExpandIcon(contentHeight: Int) {
        // Runs only on the change from fitting to overflowing. It makes the container tappable,
        // adds room for the icon, and shows the icon.
        if (contentHeight > maxSummaryHeight() && expandIcon.visibility != View.VISIBLE) {
            summaryTextContainer.isClickable = true
            println("instruction has more text")
            TransitionManager.beginDelayedTransition(
                steps_summery_text_container,
                TransitionSet().addTransition(ChangeBounds().setDuration(250L))
            )
            expandIcon.alpha = 0f
            val resources = App.context.resources
            summaryTextContainer.setPadding(
                0, 0, 0,
                if (resources != null) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32f, resources.displayMetrics).toInt() else 32
            )
            var offset = 10f
            val context = App.context
            if (context != null) {
                val contextResources = context.resources
                if (contextResources != null) {
                    offset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, contextResources.displayMetrics)
                }
            }
            // The icon starts 10 dp above its place, then slides down and fades in over 180 ms.
            expandIcon.translationY = -offset
            expandIcon.visibility = View.VISIBLE
            expandIcon.animate().alpha(1f).translationY(0f).setDuration(180L).start()
            return
        }
        // Runs only on the change from overflowing to fitting; the padding and icon are removed
        // and taps on the container stop opening the instructions.
        if (contentHeight <= maxSummaryHeight() && expandIcon.visibility == View.VISIBLE) {
            summaryTextContainer.isClickable = false
            println("instruction fits")
            summaryTextContainer.setPadding(0, 0, 0, 0)
            expandIcon.visibility = View.INVISIBLE
            expandIcon.translationY = 0f
        }
    }

    private fun maxSummaryHeight(): Int {
        // On a step with fields the box is capped at 100 dp; a step without fields lets the
        // instructions use most of the content area.
        if (!currentStep?.fields.isNullOrEmpty()) {
            val resources = App.context.resources
            return if (resources != null) {
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100f, resources.displayMetrics).toInt()
            } else {
                100
            }
        }
        return fullSummaryHeight()
    }

    /**
     * Main content height minus 90 dp. The measured height is used before the first layout, when
     * height is still 0. For example, 1000 px at density 2 gives 1000 - 180 = 820.
     */
    private fun fullSummaryHeight(): Int {
        val height = steps_mainContent.height
        return if (height > 0) {
            val resources = App.context.resources
            height - (if (resources != null) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90f, resources.displayMetrics).toInt() else 90)
        } else {
            val measuredHeight = steps_mainContent.measuredHeight
            val resources = App.context.resources
            measuredHeight - (if (resources != null) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90f, resources.displayMetrics).toInt() else 90)
        }
    }

    private fun minSummaryHeight(): Int {
        // Same 100 dp as maxSummaryHeight when the step has fields, which fixes the box height.
        if (!currentStep?.fields.isNullOrEmpty()) {
            val resources = App.context.resources
            return if (resources != null) {
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100f, resources.displayMetrics).toInt()
            } else {
                100
            }
        }
        return fullMinSummaryHeight()
    }

    /**
     * Main content height minus 140 dp, so a step without fields always gets a tall instruction
     * box. For example, 1000 px at density 2 gives 720.
     */
    private fun fullMinSummaryHeight(): Int {
        val height = steps_mainContent.height
        return if (height > 0) {
            val resources = App.context.resources
            height - (if (resources != null) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 140f, resources.displayMetrics).toInt() else 140)
        } else {
            val measuredHeight = steps_mainContent.measuredHeight
            val resources = App.context.resources
            measuredHeight - (if (resources != null) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 140f, resources.displayMetrics).toInt() else 140)
        }
    }

    // Expands or collapses the work order summary by swapping its constraints.
    private fun toggleSummary() {
        // Collapsed, the wrapper's bottom is tied to the main content's top, so it sits above the
        // visible area. Expanded, its top is tied there instead and the wrapper drops into view.
        // ChangeBounds animates between the two layouts.
        TransitionManager.beginDelayedTransition(steps_mainContent, TransitionSet().addTransition(ChangeBounds()))
        val constraints = ConstraintSet()
        constraints.clone(steps_mainContent)
        summaryExpanded = if (summaryExpanded) {
            constraints.clear(steps_workorder_summary_wrapper.id, ConstraintSet.TOP)
            val id = steps_workorder_summary_wrapper.id
            constraints.connect(id, ConstraintSet.BOTTOM, steps_mainContent.id, ConstraintSet.TOP, 0)
            false
        } else {
            // Rebinds the rows before expanding, so changes made by refreshSummary are shown.
            summaryAdapter.notifyAdapterDataSetChanged()
            constraints.clear(steps_workorder_summary_wrapper.id, ConstraintSet.BOTTOM)
            val id = steps_workorder_summary_wrapper.id
            constraints.connect(id, ConstraintSet.TOP, steps_mainContent.id, ConstraintSet.TOP, 0)
            true
        }
        constraints.applyTo(steps_mainContent)
    }

    /**
     * Collapses only an expanded summary; step changes, dialogs and notes call this first.
     */
    private fun toggleSummaryIfNeeded() {
        if (summaryExpanded) {
            toggleSummary()
        }
    }

    private fun showInstructions(index: Int) {
        // Does nothing for an index outside steps. The heading is "Summary :" only when opening
        // the first step and that step has no fields; otherwise it is "Instructions :".
        val step = job.steps.getOrNull(index)
        if (step != null) {
            val firstStep = job.steps.firstOrNull()
            val heading = if (index == 0 && firstStep != null && firstStep.fields.isEmpty()) {
                "Summary :"
            } else {
                "Instructions :"
            }
            val intent = InstructionsActivity.createIntent(this, step.stepName, step.instructionText, heading)
            startActivity(intent)
        }
    }
    //endregion

    //region Summary Rows

    private fun addSummaryRow(
        title: String,
        value: CharSequence = "None",
        color: Int? = null,
        bold: Boolean = false,
        italic: Boolean = false,
        id: Long
    ) {
        // An empty value shows as "None", the same text as the default.
        var text = value
        if (text.length == 0) {
            text = "None"
        }
        if (color != null) {
            // The first of the two leading spaces is replaced by a 10 dp coloured square through
            // the ImageSpan on [0, 1); the second separates the square from the text.
            val spannable = SpannableString("  $text")
            val colorDrawable = ColorDrawable(color)
            val resources = App.context.resources
            val width = if (resources != null) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, resources.displayMetrics).toInt() else 10
            val heightResources = App.context.resources
            colorDrawable.setBounds(
                0, 0, width,
                if (heightResources != null) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, heightResources.displayMetrics).toInt() else 10
            )
            spannable.setSpan(ImageSpan(colorDrawable, ImageSpan.ALIGN_BASELINE), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            text = spannable
        }
        // The fixed identifier gives each row the same stable id across refreshes.
        summaryAdapter.add(JobsListActivity.WorkOrderSummaryItem(title, text, bold, italic).apply { identifier = id })
    }

    private fun refreshSummary() {
        // Clears and rebuilds the rows: work order code and status, summary, assigned by,
        // schedule, indicators, then category and bond only when present, then assignee and job
        // number with status.
        summaryAdapter.clear()
        addSummaryRow(workOrder.code, workOrder.status, bold = true, id = 0L)
        addSummaryRow(localizedString(R.string.summary_text), workOrder.summary, italic = true, id = 1L)
        addSummaryRow(localizedString(R.string.summary_assigned_by), workOrder.assignedBy, italic = true, id = 2L)
        addSummaryRow(getLocalizedString(R.string.summary_scheduled_work_for), workOrder.scheduledDateAsText, italic = true, id = 3L)
        addSummaryRow(getLocalizedString(R.string.summary_note_indicators), workOrder.indicators.joinToString(), italic = true, id = 4L)
        val category = workOrder.categoryName
        if (category != null) {
            addSummaryRow(getLocalizedString(R.string.summary_category), category, Color.parseColor(workOrder.colourCode), italic = true, id = 5L)
        }
        val bond = workOrder.bond
        if (bond != null) {
            addSummaryRow(localizedString(R.string.summary_bond), bond, italic = true, id = 6L)
        }
        addSummaryRow("Assigned to:", job.assignedTo, italic = true, id = 7L)
        addSummaryRow("Job #" + job.jobNumber, job.status, bold = true, id = 8L)
        summaryAdapter.notifyAdapterDataSetChanged()

        // Work order assign button
        val isAlreadyAssigned = (AssignmentStatus.fromLabel(workOrder.assignedTo) != AssignmentStatus.Unassigned) && !(AssignmentStatus.fromLabel(workOrder.assignedTo) == AssignmentStatus.AssignedToMe)
        val isAssignedToMe = AssignmentStatus.fromLabel(job.assignedTo) == AssignmentStatus.AssignedToMe
        val hideAssignButton = !(((AssignmentStatus.fromLabel(workOrder.assignedTo) == AssignmentStatus.AssignedToMe) || (AssignmentStatus.fromLabel(workOrder.assignedTo) != AssignmentStatus.Unassigned)) && !isAssignedToMe)
        assignmentButton.visibility = if (hideAssignButton) View.GONE else View.VISIBLE
        val buttonText = if (isAlreadyAssigned) {
            localizedString(R.string.reassign_work_order_text)
        } else {
            localizedString(R.string.assign_work_order_text)
        }
        assignmentButton.text = buttonText
        val reassignIcon = if (isAlreadyAssigned) R.drawable.ic_danger.getTintedDrawable(R.color.white) else null
        assignmentButton.setCompoundDrawablesWithIntrinsicBounds(null, null, reassignIcon, null)
    }
    //endregion

    //region Assignment

    private fun assignToMe() {
        // Reassigning a work order that belongs to someone else needs confirmation and is sent at
        // work order level. Otherwise the job is assigned to the user directly with a start date.
        val request = AssignmentRequest()
        if ((AssignmentStatus.fromLabel(workOrder.assignedTo) != AssignmentStatus.Unassigned) && !(AssignmentStatus.fromLabel(workOrder.assignedTo) == AssignmentStatus.AssignedToMe)) {
            val title = getLocalizedString(R.string.reassign) + " " + workOrder.code + "?"
            val message = SpannableStringBuilder()
            message.appendSpannedText(workOrder.code, StyleSpan(Typeface.BOLD))
            message.append(" " + getLocalizedString(R.string.already_assigned) + " ")
            message.appendSpannedText(workOrder.assignedTo, StyleSpan(Typeface.BOLD))
            message.append("\n\n" + getLocalizedString(R.string.reassign_to_me_text))
            DialogHelper.confirmDenySheet(
                this,
                title,
                localizedString(R.string.reassign_work_order_text),
                localizedString(R.string.cancel),
                message,
                true,
                {
                    // Work-order-level request: only workOrderId and the reassign flag are set,
                    // not jobId.
                    request.workOrderId = workOrder.id
                    request.reassignWorkOrder = true
                    submitWorkOrder(request)
                },
                {}
            ).show()
        } else {
            request.jobId = job.id
            request.dateStarted = Date().time
            // Keeps an existing start date; the new timestamp is stored only when the job had
            // none. The request itself always carries the new one.
            job.dateStarted = job.dateStarted ?: request.dateStarted
            submitWorkOrder(request)
        }
    }

    /**
     * Shows the loading overlay for the call. On success it reloads the job, which redraws the
     * summary, buttons and current step with the new assignment; on error it shows the error view.
     */
    private fun submitWorkOrder(submitRequest: AssignmentRequest) {
        val weakRef = WeakReference(this)
        showFadingOverlay(ApiClient.assignWorkorder(submitRequest) { _, error ->
            val activity = weakRef.get() ?: return@assignWorkorder
            if (error != null) {
                activity.showError(error)
                return@assignWorkorder
            }
            activity.loadJob()
        })
    }

    /**
     * Assigned to someone else shows an info dialog naming them; unassigned offers to assign it;
     * any other status shows a generic not-assigned message.
     */
    private fun showAssignmentDialog(status: AssignmentStatus) {
        val dialog: Dialog = when (status) {
            AssignmentStatus.AssignedToOther -> DialogHelper.infoDialog(
                this,
                localizedString(R.string.not_assigned_title),
                localizedString(R.string.assigned_to_other_text) + " " + job.assignedTo
            )
            AssignmentStatus.Unassigned -> DialogHelper.confirmDenySheet(
                this,
                localizedString(R.string.not_assigned_title),
                localizedString(R.string.assign_work_order_text),
                localizedString(R.string.cancel),
                localizedString(R.string.unassigned_job_text),
                confirmAction = {
                    val request = AssignmentRequest()
                    request.jobId = job.id
                    if (JobStatus.fromText(job.status) == JobStatus.NotStarted) {
                        // A start date is set only when the job is NotStarted; otherwise the
                        // existing date is sent.
                        job.dateStarted = Date().time
                    }
                    request.dateStarted = job.dateStarted
                    submitWorkOrder(request)
                },
                denyAction = {}
            )
            else -> DialogHelper.infoDialog(
                this,
                localizedString(R.string.not_assigned_title),
                localizedString(R.string.not_assigned_text)
            )
        }
        dialog.show()
    }

    /**
     * When the job is not assigned to the user, this goes to assignToMe and sends no start
     * request.
     */
    private fun startJob(action: ButtonAction) {
        if (AssignmentStatus.fromLabel(job.assignedTo) != AssignmentStatus.AssignedToMe) {
            assignToMe()
            return
        }
        // The buttons are updated before the request returns; a failure resets takenByMe and
        // redraws them.
        takenByMe = true
        updateButtons(true)
        job.dateStarted = Date().time
        val request = AssignmentRequest()
        request.jobId = job.id
        request.dateStarted = job.dateStarted
        val weakRef = WeakReference(this)
        val call = ApiClient.assignWorkorder(request) { _, error ->
            val activity = weakRef.get() ?: return@assignWorkorder
            if (error != null) {
                activity.takenByMe = false
                activity.updateButtons(true)
                activity.showError(error)
            }
        }
        // Only take-it actions show the overlay; a Start sends the request in the background.
        if (action == ButtonAction.NormalTakeIt || action == ButtonAction.ReAssignTakeIt) {
            showFadingOverlay(call)
        }
    }

    // Shows the assignment dialog when the job isn't assigned to the user, and starts it when needed.
    private fun checkAssignment(startIfAssignedToMe: Boolean = false): Boolean {
        // Returns false and shows the dialog for any status except assigned to the current user.
        // With startIfAssignedToMe true, a NotStarted job not yet taken in this session is started
        // first, so the first field tap also starts the job.
        val status = AssignmentStatus.fromLabel(job.assignedTo)
        if (status != AssignmentStatus.AssignedToMe) {
            showAssignmentDialog(status)
            return false
        }
        if (JobStatus.fromText(job.status) == JobStatus.NotStarted && !takenByMe) {
            startJob(ButtonAction.Start)
        }
        return true
    }
    //endregion

    //region Loading and errors

    private fun loadJob(animated: Boolean = false) {
        // Fetches the job from its endpointURL behind the overlay. On success it replaces job,
        // marks the data as fetched, clears the error and redraws everything. The weak reference
        // drops callbacks that arrive after the activity is gone.
        val weakRef = WeakReference(this)
        showFadingOverlay(ApiClient.getEntryAt(job.endpointURL) { fetchedJob, error ->
            val activity = weakRef.get() ?: return@getEntryAt
            if (error != null) {
                activity.showError(error)
                return@getEntryAt
            }
            if (fetchedJob != null) {
                activity.job = fetchedJob
                activity.hasPreFetchedData = true
                activity.clearError()
                activity.refreshSummary()
                activity.checkQuameNex()
                activity.refreshOpNotes()
                // Redraws the current step index; because the index is unchanged, no slide
                // animation plays.
                activity.goToStep(activity.stepIndex, animated)
            }
        })
    }

    /**
     * Sets the error view's action to resubmit after a failed submit, or to reloading the job
     * otherwise. A non-null error hides the fields and buttons.
     */
    private fun showError(error: ApiError?, canResubmit: Boolean = false) {
        if (canResubmit) {
            errorView.onActionButtonPressed = { resubmit() }
        } else {
            errorView.onActionButtonPressed = { loadJob() }
        }
        errorView.error = error
        fieldsAndButtonsWrapper.setGoneWhenFlag(error != null)
    }

    private fun clearError() {
        errorView.error = null
        fieldsAndButtonsWrapper.setGoneWhenFlag(false)
    }

    /**
     * Uses the submit type that submitRequest stored on the error view when the submit failed, and
     * finishes on success.
     */
    fun resubmit() {
        submitWithStatus(errorView.reSubmitType, true)
    }
    //endregion

    //region Dip tables

    private fun checkQuameNex() {
        // Checks each dip table the job uses, behind one overlay. The overlay closes and the list
        // rebinds only when the callback for the last table arrives, counted by completed.
        val quameNexIds = job.quameNexEndpoints
        if (quameNexIds != null && !quameNexIds.isEmpty()) {
            var completed = 0
            val loading = showFadingOverlayWithCallback(DeferredResult())
            for (tableId in quameNexIds) {
                val weakRef = WeakReference(this)
                QuameNexManager.checkQuameNex(tableId) { downloaded ->
                    val activity = weakRef.get() ?: return@checkQuameNex
                    // For example, with three tables, the overlay closes on the third callback,
                    // whether that table downloaded or not.
                    val count = ++completed
                    if (!downloaded) {
                        if (count == quameNexIds.size) {
                            loading?.complete(null)
                            activity.fieldsAdapter.notifyAdapterDataSetChanged()
                        }
                        return@checkQuameNex
                    }

                    // Recompute the values of every field that uses this dip table.
                    for (step in job.steps) {
                        for (field in step.fields) {
                            val tank = field.tank
                            if (tank != null && tank.id == tableId) {
                                field.hasQuameNex = true
                                // step.stepNumber is passed as the reading's index; fields on
                                // tables that did not download are not recomputed.
                                activity.applyDipState(field, step.stepNumber)
                            }
                        }
                    }
                    if (completed == quameNexIds.size) {
                        loading?.complete(null)
                        activity.fieldsAdapter.notifyAdapterDataSetChanged()
                    }
                }
            }
        }
    }

    /**
     * Moves a field's stored value into the shared DipState of its tank and recomputes the
     * dependent values for its dip stage. Fields without a tank or dip stage are left alone.
     */
    private fun applyDipState(field: Field, index: Int) {
        val tank = field.tank
        val mode = field.dipStage
        if (tank != null && mode != null) {
            // Stores the state at once, so the update methods called below find it by tank id.
            val state = fieldStates[tank.id] ?: DipState()
            fieldStates[tank.id] = state
            state.reading(mode).side = field.dipFieldType ?: InputSide.DipSide
            when (state.reading(mode).side) {
                InputSide.DipSide -> state.reading(mode).dip = field.stringValue
                // A volume-side value means the transfer amount for pre and post stages, and a
                // volume only for Measure.
                InputSide.VolumeSide -> if (mode != DipMode.Measure) {
                    state.transferAmount = field.stringValue
                } else {
                    state.reading(mode).volume = field.stringValue
                }
            }
            // Pre always turns the dip into a volume. Post and Measure compute in the direction of
            // the side the user entered.
            when (mode) {
                DipMode.Pre -> updateVolumeFromDip(field)
                DipMode.Post -> if (field.dipFieldType != InputSide.VolumeSide) {
                    updateVolumeFromDip(field)
                    updateTransferAmount(field)
                } else {
                    updatePostDipFromTransfer(field)
                }
                DipMode.Measure -> if (field.dipFieldType != InputSide.VolumeSide) {
                    updateVolumeFromDip(field)
                } else {
                    updateDipFromVolume(field)
                }
            }
            // Stored after the updates, which overwrite dip, volume or error but not index.
            state.reading(mode).index = index
            field.dipState = state
        }
    }

    /**
     * Attaches each tank's shared state to every field on that tank in every step, so rows on
     * other steps show the latest values.
     */
    private fun restoreFieldStates() {
        for (step in job.steps) {
            for (field in step.fields) {
                val tank = field.tank
                if (tank != null && fieldStates[tank.id] != null) {
                    field.dipState = fieldStates[tank.id]
                }
            }
        }
    }

    // Converts an entered volume into a dip using the tank's dip table.
    private fun updateDipFromVolume(field: Field) {
        // Empty input clears the reading. Text that is not a number is kept with an InvalidNumber
        // error. A number is stored formatted to 2 places and converted to a dip. For a Pre
        // reading, the tank's volume plus the entered volume also gives the resulting dip.
        val mode = field.dipStage
        val tank = field.tank
        if (mode != null && tank != null) {
            val value = field.stringValue
            val state = fieldStates[tank.id] ?: DipState()
            fieldStates[tank.id] = state
            // The unit is looked up once per tank state and reused by the numeric input titles.
            if (state.unit == null) {
                state.unit = QuameNexManager.unitFor(tank.id)
            }
            if (value.length == 0) {
                state.reading(mode).volume = null
                state.reading(mode).dip = null
                state.reading(mode).error = null
                if (field.dipStage == DipMode.Pre) {
                    state.resultingDip = null
                }
                return
            }
            val volume = value.toDoubleOrNull()
            if (volume == null) {
                state.reading(mode).error = QuameNexException.InvalidNumber(null)
                // The raw text is kept, so the user sees what they typed next to the error.
                state.reading(mode).volume = value
                if (field.dipStage == DipMode.Pre) {
                    state.resultingDip = null
                }
                return
            }
            state.reading(mode).volume = formatNumberWithRounding(volume, 2)
            val tankId = tank.id
            try {
                val dip = QuameNexManager.dipForVolume(tankId, volume)
                state.reading(mode).dip = dip
                state.reading(mode).error = null
                val tankVolume = tank.volume.toDoubleOrNull()
                if (field.dipStage == DipMode.Pre && tankVolume != null) {
                    // For example, a tank volume of "1000" and an entered 250 look up the
                    // resulting dip for 1250.
                    val resultingDip = QuameNexManager.dipForVolume(tankId, tankVolume + volume, true)
                    state.pre.error = null
                    state.resultingDip = resultingDip
                }
            } catch (e: QuameNexException) {
                state.reading(mode).error = e
                state.reading(mode).dip = null
                if (field.dipStage == DipMode.Pre) {
                    if (e is QuameNexException.MissingTable) {
                        // "--" marks a missing table, as opposed to null for other failures.
                        state.resultingDip = "--"
                    } else {
                        state.resultingDip = null
                    }
                }
            } catch (e: Error) {
                print("other error")
            }
        }
    }

    // Converts an entered dip into a volume using the tank's dip table.
    private fun updateVolumeFromDip(field: Field) {
        // The dip is stored exactly as entered. Empty input clears the volume and error. Otherwise
        // the table gives the volume, formatted to 2 places, and for a Pre reading the resulting
        // dip for the tank volume plus that volume.
        val mode = field.dipStage
        val tank = field.tank
        if (mode != null && tank != null) {
            val state = fieldStates[tank.id] ?: DipState()
            fieldStates[tank.id] = state
            if (state.unit == null) {
                state.unit = QuameNexManager.unitFor(tank.id)
            }
            val dip = field.stringValue
            state.reading(mode).dip = dip
            if (dip.length == 0) {
                state.reading(mode).volume = null
                state.reading(mode).error = null
                if (mode == DipMode.Pre) {
                    state.resultingDip = null
                }
                return
            }
            val tankId = tank.id
            try {
                val volume = QuameNexManager.volumeForDip(tankId, dip)
                state.reading(mode).volume = formatNumberWithRounding(volume, 2)
                state.reading(mode).error = null
                // When the tank volume is not a number, the reading's volume is still set but the
                // resulting dip is left as it was.
                val tankVolume = tank.volume.toDoubleOrNull() ?: return
                val resultingVolume = tankVolume + volume
                if (field.dipStage == DipMode.Pre) {
                    state.resultingDip = QuameNexManager.dipForVolume(tankId, resultingVolume, true)
                }
            } catch (e: QuameNexException) {
                // Errors for any stage other than Pre are recorded on state.post with its volume
                // cleared. For Pre, a missing table sets resultingDip to "--" and keeps the pre
                // volume.
                val reading = if (mode != DipMode.Pre) {
                    state.post.volume = null
                    state.post
                } else {
                    if (e is QuameNexException.MissingTable) {
                        state.resultingDip = "--"
                    } else {
                        state.resultingDip = null
                        state.pre.volume = null
                    }
                    state.pre
                }
                reading.error = e
            } catch (e: Error) {
                print("other error")
            }
        }
    }

    // Computes the post volume from the pre volume and transfer amount, then converts it into a dip.
    private fun updatePostDipFromTransfer(field: Field) {
        // Runs only when the post reading is entered on the volume side. The post volume is the
        // pre volume minus the transfer for TransferType.Out or plus it for TransferType.In, and
        // the table then gives the post dip.
        val tank = field.tank ?: return
        val state = fieldStates[tank.id]
        if (state != null && state.post.side == InputSide.VolumeSide) {
            val transferAmount = state.transferAmount
            val preVolume = state.pre.volume
            val preVolumeValue = preVolume?.toDoubleOrNull()
            val transferValue = transferAmount?.toDoubleOrNull()
            var postVolume = ""
            // For example, a pre volume of 500 and a transfer of 120 give 380 for Out and 620 for
            // In.
            if (preVolumeValue != null && transferValue != null) {
                val direction = field.direction
                if (direction is TransferType.Out) {
                    postVolume = formatNumberWithRounding(preVolumeValue - transferValue, 2)
                } else if (direction is TransferType.In) {
                    postVolume = formatNumberWithRounding(transferValue + preVolumeValue, 2)
                }
            }
            if (state.unit == null) {
                state.unit = QuameNexManager.unitFor(tank.id)
            }
            // Empty when either number is missing or the direction is neither In nor Out, which
            // clears the whole post reading.
            if (postVolume.length == 0) {
                state.post.volume = null
                state.post.dip = null
                state.post.error = null
                return
            }
            state.post.volume = postVolume
            val volume = postVolume.toDoubleOrNull()
            if (volume == null) {
                state.post.error = QuameNexException.InvalidNumber(null)
                return
            }
            val tankId = tank.id
            try {
                val dip = QuameNexManager.dipForVolume(tankId, volume, isDifference = true)
                state.post.dip = dip
                state.post.error = null
            } catch (e: QuameNexException) {
                // A post volume outside the table becomes BelowRange when it is negative and
                // AboveRange otherwise. For example, pre 100 and Out 150 give -50, which is
                // BelowRange.
                if (e is QuameNexException.OutOfRange) {
                    state.post.error = if (volume < 0) QuameNexException.BelowRange() else QuameNexException.AboveRange()
                } else {
                    state.post.error = e
                }
                state.post.dip = null
            } catch (e: Error) {
                print("other error")
            }
        }
    }

    /**
     * Recomputes whatever follows from the post reading's side: the transfer amount when the post
     * dip was entered, or the post dip when the transfer amount was entered.
     */
    private fun updateDerivedValues(field: Field) {
        val tank = field.tank ?: return
        val state = fieldStates[tank.id]
        if (field.dipStage != null && state != null) {
            when (state.post.side) {
                InputSide.DipSide -> updateTransferAmount(field)
                InputSide.VolumeSide -> updatePostDipFromTransfer(field)
            }
        }
    }

    // Stores the difference between the pre and post volumes, signed by the transfer direction.
    private fun updateTransferAmount(field: Field) {
        // Runs only when the post reading is on the dip side. With pre 500 and post 380, Out gives
        // 120, In gives -120 and any other direction gives 120 (the absolute value). When either
        // volume is missing, the amount is cleared.
        val tank = field.tank ?: return
        val state = fieldStates[tank.id]
        if (field.dipStage != null && state != null && state.post.side == InputSide.DipSide) {
            val target = fieldStates[tank.id] ?: DipState()
            fieldStates[tank.id] = target
            val preVolume = fieldStates[tank.id]?.pre?.volume?.toDoubleOrNull()
            val postVolume = fieldStates[tank.id]?.post?.volume?.toDoubleOrNull()
            if (preVolume != null && postVolume != null) {
                val direction = field.direction
                val difference = if (direction is TransferType.Out) {
                    preVolume - postVolume
                } else if (direction is TransferType.In) {
                    postVolume - preVolume
                } else {
                    abs(preVolume - postVolume)
                }
                target.transferAmount = formatNumberWithRounding(difference, 2)
            } else {
                target.transferAmount = null
            }
        }
    }

    /**
     * Dip side in Measure only converts to a volume; dip side in other stages also updates the
     * transfer amount. Volume side in Measure converts to a dip; volume side in other stages
     * computes the post dip from the transfer.
     */
    private fun updateValuesForSide(side: InputSide, field: Field) {
        val volumeSide = InputSide.VolumeSide
        if (side != volumeSide && field.dipStage == DipMode.Measure) {
            updateVolumeFromDip(field)
        } else if (side != volumeSide) {
            updateVolumeFromDip(field)
            updateTransferAmount(field)
        } else if (side == volumeSide && field.dipStage == DipMode.Measure) {
            updateDipFromVolume(field)
        } else if (side == volumeSide) {
            updatePostDipFromTransfer(field)
        }
    }
    //endregion

    //region Step Navigation

    private fun goToStep(index: Int, animated: Boolean = true, direction: Direction = Direction.Forward) {
        // Collapses the summary even when the index is out of range; an out-of-range index changes
        // nothing else.
        toggleSummaryIfNeeded()
        if (index >= 0 && index < steps.size) {
            // Touches and buttons stay disabled until finishStepTransition, either right away or
            // when the slide animation ends.
            fieldsRecyclerView.disableTouches()
            setButtonsEnabled(false)
            // Compared before stepIndex is overwritten; redrawing the current step skips the
            // slide.
            val sameStep = stepIndex == index
            stepIndex = index
            val step = currentStep
            if (step != null) {
                fieldsAdapter.clear()
                if (!step.fields.isEmpty()) {
                    emptyMessageLabel.animate().alpha(0f).setDuration(180L).start()
                    var position = 0
                    for (field in step.fields) {
                        // For example, with three fields the labels get ids 0, 1 and 2 and the
                        // fields get 3, 4 and 5, so the two id ranges never overlap. Footers get
                        // no identifier here.
                        val topMargin = if (position == 0) 25 else 40
                        val itemId = position.toLong()
                        fieldsAdapter.add(FieldLabelItem(field, topMargin = topMargin).withIdentifier(itemId))
                        fieldsAdapter.add(field.withIdentifier(itemId + step.fields.size))
                        fieldsAdapter.add(FieldFooterAdapter(field))
                        position++
                    }
                    // Slides only when the step changes, except for moving forward onto the first
                    // step. That case never comes from Next, so it covers the first draw.
                    if ((stepIndex != 0 || direction != Direction.Forward) && !sameStep) {
                        fieldsRecyclerView.scrollToPosition(0)
                        animateFieldsSlide(direction)
                        return
                    }
                } else {
                    // The review message shows on the first step of a job with more than one step;
                    // this branch already means that step has no fields.
                    val firstStep = if (index == 0 && steps.size > 1) steps.firstOrNull() else null
                    val reviewSummary = firstStep != null && firstStep.fields.size == 0
                    emptyMessageLabel.text = if (reviewSummary) {
                        localizedString(R.string.review_summary)
                    } else {
                        localizedString(R.string.no_fields_subtitle)
                    }
                    emptyMessageLabel.animate().alpha(1f).setDuration(180L).start()
                }
                // Steps without fields, and redraws of the same step, finish the transition at
                // once without animation.
                fieldsAdapter.notifyAdapterDataSetChanged()
                finishStepTransition(true)
            }
        }
    }

    /**
     * Forward slides the rows in from the right and Reverse from the left. The listener set
     * afterward still catches the end, because the animation starts on the next layout pass.
     */
    private fun animateFieldsSlide(direction: Direction) {
        val controller = AnimationUtils.loadLayoutAnimation(
            this,
            if (direction == Direction.Forward) R.anim.layout_animation_slide_from_right else R.anim.layout_animation_slide_from_left
        )
        fieldsRecyclerView.layoutAnimation = controller
        fieldsAdapter.notifyAdapterDataSetChanged()
        fieldsRecyclerView.scheduleLayoutAnimation()
        fieldsRecyclerView.layoutAnimationListener = object : Animation.AnimationListener {
            override fun onAnimationEnd(animation: Animation?) {
                finishStepTransition(true)
            }

            override fun onAnimationRepeat(animation: Animation?) {}

            override fun onAnimationStart(animation: Animation?) {}
        }
    }

    /**
     * Re-enables touches and buttons, then updates the header and buttons for the new step.
     */
    fun finishStepTransition(animated: Boolean) {
        fieldsRecyclerView.enableTouches()
        setButtonsEnabled(true)
        updateStepHeader(animated)
    }

    private fun updateStepHeader(animated: Boolean) {
        val step = currentStep
        if (step != null) {
            // For example, stepIndex 1 of 4 steps reads "Step 2 of 4".
            val counterText = "Step " + (stepIndex + 1) + " of " + steps.size
            stepCounterLabel.text = counterText
            instructionsButton.visibility = if (stepIndex == 0) View.GONE else View.VISIBLE
            hostActionBar?.title = step.stepName
            val instructionsHtml = HtmlBuilder.toHtml(step.instructionText)
            // The asset base URL lets relative links in the instruction HTML resolve against the
            // app's assets. When loading finishes, the WebView client calls resize.
            summaryTextView.loadDataWithBaseURL("file:///android_asset/", instructionsHtml, "text/html", "UTF-8", null)
            refreshOpNotes()
            updateButtons(animated)
        }
    }

    /**
     * Sets a null title when there is no current step.
     */
    private fun updateTitle() {
        hostActionBar?.title = currentStep?.stepName
    }

    private fun setButtonsEnabled(enabled: Boolean) {
        startOrTakeButton.setUserInteractionEnabled(enabled)
        backButton.setUserInteractionEnabled(enabled)
        nextOrSubmitButton.setUserInteractionEnabled(enabled)
    }

    /**
     * The take/start button's label, icon and tag follow the job's assignment status. Next becomes
     * Submit on the last step, or ReSubmit when the job is already Submitted.
     */
    private fun updateButtons(animated: Boolean) {
        if (animated) {
            TransitionManager.beginDelayedTransition(
                steps_bottom_buttons,
                TransitionSet().addTransition(ChangeBounds().setDuration(180L))
            )
        }
        val atStart = stepIndex == 0
        val atEnd = stepIndex == steps.size - 1
        val notStarted = JobStatus.fromText(job.status) == JobStatus.NotStarted
        val assignmentStatus = AssignmentStatus.fromLabel(job.assignedTo)
        val canStart = notStarted && !takenByMe
        val notAssignedToMe = assignmentStatus != AssignmentStatus.AssignedToMe

        // Assigned to the user: Start with a stopwatch. Unassigned: take it without an icon.
        // Assigned to someone else: take it with a danger icon, which reassigns.
        val startIcon: Drawable? = when (assignmentStatus) {
            AssignmentStatus.AssignedToMe -> {
                startOrTakeButton.text = getString(R.string.start)
                val icon = R.drawable.ic_stopwatch.getTintedDrawable(R.color.white)
                startOrTakeButton.tag = ButtonAction.Start
                icon
            }
            AssignmentStatus.Unassigned -> {
                startOrTakeButton.text = getString(R.string.take_it)
                startOrTakeButton.tag = ButtonAction.NormalTakeIt
                null
            }
            AssignmentStatus.AssignedToOther -> {
                startOrTakeButton.text = getString(R.string.take_it)
                val icon = R.drawable.ic_danger.getTintedDrawable(R.color.white)
                startOrTakeButton.tag = ButtonAction.ReAssignTakeIt
                icon
            }
        }
        startOrTakeButton.setCompoundDrawablesWithIntrinsicBounds(null, null, startIcon, null)
        backButton.visibility = if (atStart) View.GONE else View.VISIBLE

        val submitted = JobStatus.fromText(job.status) == JobStatus.Submitted
        val nextButtonText: String
        // A one-step job is at the start and the end at once, so it shows no back button and goes
        // straight to submit.
        if (atEnd && submitted) {
            nextOrSubmitButton.tag = ButtonAction.ReSubmit
            nextButtonText = localizedString(R.string.re_submit)
        } else if (atEnd && !submitted) {
            nextOrSubmitButton.tag = ButtonAction.Submit
            nextButtonText = localizedString(R.string.submit)
        } else {
            nextOrSubmitButton.tag = ButtonAction.Next
            nextButtonText = localizedString(R.string.next)
        }
        nextOrSubmitButton.text = nextButtonText
        val nextButtonIcon = if (atEnd) R.drawable.ic_tick.getTintedDrawable(R.color.white) else null
        nextOrSubmitButton.setCompoundDrawablesWithIntrinsicBounds(null, null, nextButtonIcon, null)

        // The take/start button shows only on the first step, and only when the job is not
        // assigned to the user or is NotStarted and not taken yet. For example, after startJob
        // sets takenByMe, a job assigned to the user hides it.
        val showStartButton = canStart || notAssignedToMe
        startOrTakeButton.visibility = if (!atStart || !showStartButton) View.GONE else View.VISIBLE
    }
    //endregion

    //region Operator Notes

    private fun showOpNotes() {
        // Needs the job to be assigned to the user but does not start it. The entered text
        // replaces the notes field and updates the badge.
        val notesField = job.operatorNotes
        if (notesField != null) {
            AssignmentStatus.fromLabel(job.assignedTo)
            if (!checkAssignment()) {
                return
            }
            toggleSummaryIfNeeded()
            pendingTextCallback = { newValue ->
                notesField.stringValue = newValue
                refreshOpNotes()
            }
            val intent = Intent(this, MultiTextInputActivity::class.java)
            intent.putExtra("title", "Operator notes")
            intent.putExtra("text", notesField.stringValue)
            intent.putExtra("subTitle", "Enter any additional notes")
            startActivityForResult(intent, MultiTextInputActivity.REQUEST_CODE)
        }
    }

    /**
     * Does nothing while the notes feature is hidden. Without a notes field, the button is
     * disabled; otherwise the badge shows only when the notes have text.
     */
    private fun refreshOpNotes() {
        if (isOpNotesHidden) return
        val notes = job.operatorNotes
        if (notes == null) {
            opNotesBadge.visibility = View.GONE
            opNotesButton.isEnabled = false
            return
        }
        val isEmpty = notes.stringValue.length == 0
        opNotesButton.isEnabled = true
        opNotesBadge.visibility = if (!isEmpty) View.VISIBLE else View.GONE
    }
    //endregion

    //region Field Clicks

    private fun onFieldClicked(field: Field, view: View, position: Int) {
        // Multi-line text, checkbox, pick list, live search and routing are handled in their own
        // branches. Number and Dip fall through to the numeric input with a callback that stores
        // the value, and Dip also recomputes its tank's values and shares them with the other
        // fields. Any other field type ignores the tap.
        val step = currentStep
        if (step != null) {
            val callback: (String) -> Unit
            when (field.fieldType) {
                FieldType.MultiLineText -> {
                    pendingTextCallback = { newValue -> field.stringValue = newValue }
                    val intent = MultiTextInputActivity.createIntent(this, field.stringValue, step.stepName, field.fieldName)
                    startActivityForResult(intent, MultiTextInputActivity.REQUEST_CODE)
                    return
                }
                FieldType.Number -> {
                    callback = { newValue -> field.stringValue = newValue }
                }
                FieldType.Dip -> {
                    callback = { newValue ->
                        field.stringValue = newValue
                        updateVolumeFromDip(field)
                        updateDerivedValues(field)
                        restoreFieldStates()
                    }
                }
                FieldType.Checkbox -> {
                    // The checkbox is toggled on the tapped row itself and the field stores "true"
                    // or "false", so no rebind is needed.
                    val checkbox = view.findViewById<CheckBox>(R.id.steps_row_checkbox_check)
                    checkbox.isChecked = !checkbox.isChecked
                    field.stringValue = if (checkbox.isChecked) "true" else "false"
                    return
                }
                FieldType.PickList -> {
                    val names = field.availableOptions.map { it.name }.toTypedArray()
                    // Preselects the option whose name matches the first selected value. When no
                    // option matches (index -1), the picker starts at 0.
                    val selectedIndex = field.availableOptions
                        .indexOfFirst { it.name == field.selectedValues.firstOrNull()?.name }
                        .takeIf { it != -1 }
                    DialogHelper.showStringPicker(this, field.fieldName, names, selectedIndex = selectedIndex ?: 0, selectAction = { result ->
                        val index = result.first
                        field.selectedValues = listOf(field.availableOptions[index])
                        fieldsAdapter.notifyAdapterItemChanged(position)
                    }).show()
                    return
                }
                FieldType.LiveSearch -> {
                    pendingPlaceCallback = { result ->
                        field.searchResult = result
                        fieldsAdapter.notifyAdapterItemChanged(position)
                    }
                    // The field's visible rectangle, moved into overlay coordinates, places the
                    // search fragment over the row. When the row is partly scrolled above the
                    // list, the top is recomputed from the bottom and the row's measured height.
                    val rect = Rect()
                    view.getGlobalVisibleRect(rect)
                    rect.offset(0, -steps_overlay_wrapper.top)
                    val top = rect.bottom - view.measuredHeight
                    if (top < fieldsRecyclerView.top) {
                        rect.top = rect.bottom - view.measuredHeight
                    }
                    println(rect)
                    val transaction = supportFragmentManager.beginTransaction()
                    val fragment = LiveSearchFragment.create(field, rect)
                    transaction.add(R.id.steps_overlay_wrapper, fragment)
                    liveSearchFragment = fragment
                    transaction.commit()
                    return
                }
                FieldType.Routing -> {
                    openRouting(field, view, position)
                    return
                }
                else -> return
            }
            // Only Number and Dip reach this point.
            pendingTextCallback = callback
            startActivityForResult(NumericInputActivity.createDataFieldIntent(this, field), NumericInputActivity.getLandscapeColumns())
        }
    }

    // Switches the field to the tapped side and opens the numeric input for it.
    private fun openDipInput(field: Field, view: View, side: InputSide, position: Int) {
        // Fields without a tank ignore the tap. The field is switched to the tapped side and given
        // that side's current value from the shared state. The callback writes the new value back
        // and recomputes its side.
        val tank = field.tank
        if (tank != null) {
            // Compared before field.dipFieldType is overwritten. Switching sides recomputes the derived
            // values below.
            val sideChanged = field.dipFieldType != side
            var dip = ""
            val intent: Intent
            when (side) {
                InputSide.VolumeSide -> {
                    val volumeSide = InputSide.VolumeSide
                    field.dipFieldType = volumeSide
                    fieldStates[tank.id]?.post?.side = volumeSide
                    // On the volume side, Measure edits the post volume and the other stages edit
                    // the transfer amount.
                    val currentValue = if (field.dipStage == DipMode.Measure) {
                        fieldStates[tank.id]?.post?.volume
                    } else {
                        fieldStates[tank.id]?.transferAmount
                    }
                    field.stringValue = currentValue ?: ""
                    pendingTextCallback = { newValue ->
                        field.stringValue = newValue
                        if (field.dipStage == DipMode.Measure) {
                            fieldStates[tank.id]?.post?.volume = newValue
                        } else {
                            fieldStates[tank.id]?.transferAmount = newValue
                        }
                        updateValuesForSide(side, field)
                        restoreFieldStates()
                    }
                    val title = if (field.dipStage == DipMode.Measure) {
                        localizedString(R.string.current_volume)
                    } else {
                        localizedString(R.string.dip_numeric_transfer_amount)
                    }
                    val initialValue = if (field.dipStage == DipMode.Measure) {
                        fieldStates[tank.id]?.post?.volume
                    } else {
                        fieldStates[tank.id]?.transferAmount
                    }
                    // Falls back to an empty unit and value while the tank has no state yet.
                    val unit = fieldStates[tank.id]?.unit ?: ""
                    val allowsDecimal = field.allowsDecimal
                    val config = InputField(initialValue ?: "", unit, allowsDecimal, false, false, true, title)
                    intent = NumericInputActivity.createManualIntent(this, config)
                }
                else -> {
                    val dipSide = InputSide.DipSide
                    field.dipFieldType = dipSide
                    fieldStates[tank.id]?.post?.side = dipSide
                    // The dip side always starts from the post reading's dip, or empty when there
                    // is none.
                    val currentDip = fieldStates[tank.id]?.post?.dip
                    if (currentDip != null) {
                        dip = currentDip
                    }
                    field.stringValue = dip
                    pendingTextCallback = { newValue ->
                        field.stringValue = newValue
                        fieldStates[tank.id]?.post?.dip = newValue
                        updateValuesForSide(side, field)
                        restoreFieldStates()
                    }
                    intent = NumericInputActivity.createDataFieldIntent(this, field)
                }
            }
            // Switching sides recomputes the derived values before any input, so the row shows
            // numbers that match the new side.
            if (sideChanged) {
                updateValuesForSide(side, field)
            }
            fieldsAdapter.notifyAdapterItemChanged(position)
            // The row is rebound first, and the input activity starts 250 ms later.
            postDelayed2(250L) {
                startActivityForResult(intent, NumericInputActivity.getLandscapeColumns())
            }
        }
    }

    /**
     * Stores the entered amount as the field's value only; it does not recompute the tank state.
     */
    private fun openTransferAmountInput(field: Field, view: View, position: Int) {
        pendingTextCallback = { newValue -> field.stringValue = newValue }
        startActivityForResult(NumericInputActivity.createDataFieldIntent(this, field), NumericInputActivity.getLandscapeColumns())
    }

    /**
     * Whether the pending callback or a direct field update is used is decided in
     * onActivityResult.
     */
    private fun openRouting(field: Field, view: View, position: Int) {
        pendingRoutingCallback = { selected, value ->
            field.selectedValues = selected
            field.stringValue = value
        }
        startActivityForResult(RoutingActivity.buildIntent(this, field), RoutingActivity.requestCode)
    }

    /**
     * Barcode mode opens the barrel screen ready for scanning; the returned list replaces
     * field.barrels.
     */
    private fun scanBarrels(field: Field, view: View, position: Int) {
        pendingRowCallback = { barrels -> field.barrels = barrels }
        val mode = BarrelsActivity.BarrelInputMode.Barcode
        startActivityForResult(BarrelsActivity.createIntent(this, field, mode), BarrelsActivity.REQUEST_CODE)
    }

    private fun editBarrels(field: Field, view: View, position: Int) {
        pendingRowCallback = { barrels -> field.barrels = barrels }
        // An empty barrel list opens in text input mode; an existing list opens in None mode.
        val mode = if (field.barrels.isEmpty()) BarrelsActivity.BarrelInputMode.TextInput else BarrelsActivity.BarrelInputMode.None
        startActivityForResult(BarrelsActivity.createIntent(this, field, mode), BarrelsActivity.REQUEST_CODE)
    }

    override fun accepts(view: View): Boolean {
        // Footer rows get no divider; every other row does.
        return fieldsRecyclerView.getChildViewHolder(view) !is FieldFooterAdapter.FooterViewHolder
    }
    //endregion

    //region Live Search

    override fun onSearchResultSelected(result: LiveSearchResult?) {
        // Runs the pending callback once, even with a null result, then clears it and closes the
        // overlay.
        pendingPlaceCallback?.invoke(result)
        pendingPlaceCallback = null
        dismissLiveSearch()
    }

    /**
     * Does nothing when no live search was ever opened. The existing fragment is closed and
     * removed through the host fragment manager.
     */
    private fun dismissLiveSearch() {
        val fragment = liveSearchFragment
        if (fragment != null) {
            // Marked as closing and the keyboard is hidden first. After postWithDelay(0.1f) it animates
            // out, is removed, and the step title is put back.
            fragment.closing = true
            val manager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            manager.hideSoftInputFromWindow(window.decorView.windowToken, 0)
            postWithDelay(0.1f) {
                fragment.animateClose {
                    hostFragmentManager?.applyFragmentOps {
                        remove(fragment)
                    }
                    updateTitle()
                }
            }
        }
    }
    //endregion

    //region Attachments spotlight

    private suspend fun checkIfMenuVisible(): Rect {
        // Polls every 500 ms until the paperclip view exists, then returns its visible rectangle.
        // It never gives up on its own; only cancelling itemVisibleChecking ends the wait.
        return withContext(Dispatchers.Default) {
            delay(500L)
            var view: View? = findViewById(R.id.paperclip_view)
            while (view == null) {
                delay(500L)
                view = findViewById(R.id.paperclip_view)
            }
            view.visibleRectOf()
        }
    }
    //endregion

    //region Submitting

    private fun confirmSubmit(action: ButtonAction) {
        // Needs the job to be assigned to the user and may start it.
        if (!checkAssignment()) return

        val title: String
        val prompt: String
        when (action) {
            ButtonAction.Submit -> {
                title = localizedString(R.string.submit_job)
                prompt = localizedString(R.string.submit_job_prompt)
            }
            ButtonAction.ReSubmit -> {
                title = localizedString(R.string.update_job)
                prompt = localizedString(R.string.update_job_prompt)
            }
            else -> return
        }

        // Submit and ReSubmit both send the "finished" status after confirmation.
        DialogHelper.confirmDialog(this, title, prompt, getLocalizedString(R.string.ok), confirmAction = {
            submitWithStatus("finished", true)
        }).show()
    }

    /**
     * Stores the status and the finish flag for the later send. With the notes feature hidden, the
     * summary fragment collects attachments and exceptions first and then calls onFilesSubmitted;
     * otherwise the submission goes out at once.
     */
    private fun submitWithStatus(status: String, finishAfter: Boolean) {
        submitType = status
        finishOnSuccess = finishAfter
        if (isOpNotesHidden) {
            val blankFragment = navHostFragment.childFragmentManager.fragments[0] as? BlankFragment
            blankFragment?.navigateToSummary(OperationSummarySubmitFragment.Config(""))
            return
        }
        submitRequest()
    }

    /**
     * Null when the host's current fragment is not the submit summary.
     */
    private fun submitSummaryFragment(): OperationSummarySubmitFragment? {
        return navHostFragment.childFragmentManager.fragments[0] as? OperationSummarySubmitFragment
    }

    /**
     * Copies the job id, status and start date, then adds the fields of every step except
     * information fields, with the operator notes field last when present.
     */
    private fun buildSubmission(status: String): Submission {
        val submission = Submission()
        submission.jobId = job.id
        submission.submitType = status
        submission.dateStarted = job.dateStarted
        submission.fields = steps
            .flatMap { it.fields }
            .filter { it.fieldType != FieldType.Information }
            .toMutableList()
        val notes = job.operatorNotes
        if (notes != null) {
            submission.fields.add(notes)
        }
        return submission
    }

    /**
     * On a network error, the status is saved for resubmit and the error view is shown with a
     * resubmit action. A non-success result shows its message and keeps the activity open.
     * Anything else finishes when finishOnSuccess is set. The callback does nothing once the
     * activity is gone or finishing.
     */
    private fun submitRequest() {
        val submission = buildSubmission(submitType)
        val weakRef = WeakReference(this)
        showFadingOverlay(ApiClient.submitWorkorder(submission) { result, error ->
            val activity = weakRef.get()
            if (activity != null && !activity.isFinishing) {
                if (error != null) {
                    print(error)
                    activity.errorView.reSubmitType = submitType
                    activity.showError(error, true)
                    return@submitWorkorder
                }
                if (result != null) {
                    val status = result.getStatus()
                    print(status)
                    val message = result.getMessage()
                    print(message)
                    if (result.getStatus() != ResultStatus.Success) {
                        DialogHelper.infoDialog(activity, getLocalizedString(R.string.error_title), result.getMessage() ?: "").show()
                        return@submitWorkorder
                    }
                }
                if (activity.finishOnSuccess) {
                    activity.finish()
                }
            }
        })
    }

    // Closes the live search, or asks whether to save the job as a draft when something changed.
    private fun handleBack() {
        val fragment: Fragment? = liveSearchFragment
        // An open live search is closed first and the back press stops there.
        if (fragment != null && fragment.isVisible) {
            dismissLiveSearch()
            return
        }
        // Finds the first step that has any dirty field.
        val modifiedStep = steps.firstOrNull { step -> step.fields.firstOrNull { it.isDirty } != null }
        if (modifiedStep == null) {
            val notes = job.operatorNotes
            // Leaves at once only when no field or note changed and the job was not taken in this
            // session; otherwise the user gets a prompt.
            if ((notes == null || !notes.isDirty) && !takenByMe) {
                finish()
                return
            }
        }
        // A submitted job offers draft, finished or leave-without-saving; any other job offers
        // only to save a draft or leave. Every choice ends in finish, directly or after a
        // successful submit.
        val dialog: Dialog = if (JobStatus.fromText(job.status) == JobStatus.Submitted) {
            DialogHelper.choiceSheet(
                this,
                localizedString(R.string.confirmation),
                localizedString(R.string.draft_job_prompt_three),
                choice0 = getLocalizedString(R.string.save_option_0),
                choice1 = getLocalizedString(R.string.save_option_1),
                choice2 = getLocalizedString(R.string.save_option_2),
                action0 = { submitWithStatus("draft", true) },
                action1 = { submitWithStatus("finished", true) },
                action2 = { finish() }
            )
        } else {
            val title = localizedString(R.string.draft_job)
            val prompt = localizedString(R.string.draft_job_prompt)
            DialogHelper.confirmDenySheet(
                this,
                title,
                localizedString(R.string.yes_text),
                localizedString(R.string.no_text),
                prompt,
                confirmAction = { submitWithStatus("draft", true) },
                denyAction = { finish() }
            )
        }
        dialog.show()
    }
    //endregion

    enum class Direction {
        /**
         * Chooses the slide direction in animateFieldsSlide: Reverse for the back button, Forward
         * otherwise.
         */
        Reverse,
        Forward
    }

    /**
     * Stored as a button's tag by updateButtons and read by the click listeners in setupButtons.
     */
    enum class ButtonAction {
        NormalTakeIt,
        ReAssignTakeIt,
        Start,
        Back,
        Next,
        Submit,
        ReSubmit
    }

    companion object {
        /**
         * The configuration is handed over through DataHolder under the activity-config
         * key, not through intent extras. The returned intent carries nothing but the target
         * class.
         */
        fun newIntent(context: Context, workOrder: WorkOrder, job: JobData, hasPreFetchedData: Boolean): Intent {
            // With hasPreFetchedData true, onCreate skips loadJob and shows the passed job as it
            // is.
            val intent = Intent(context, StepsActivity::class.java)
            val config = ActivityConfiguration(job, workOrder, hasPreFetchedData)
            DataHolder.putValue("StepsActivity:ARG_ACTIVITY_CONFIG", config, ActivityConfiguration.serializer())
            return intent
        }

        /**
         * Serialized into DataHolder both by newIntent and by onSaveInstanceState, and read back
         * by restoreConfig.
         */
        @Serializable
        private data class ActivityConfiguration(
            val job: JobData,
            val workOrder: WorkOrder,
            val hasPreFetchedData: Boolean
        )

        /**
         * Holds stepIndex only, and is read back only when the activity is recreated.
         */
        @Serializable
        private data class InternalConfiguration(val stepNumber: Int)
    }
}
