/*
 * Shows one work order: a summary table and its list of jobs. It also lets the user take the order
 * over, opens a job's steps or detail screen, and can save the order offline. newIntent stores the
 * work order in DataHolder, and onCreate reads it back through loadArguments before inflating the
 * layout. onResume then reloads the order from its endpoint. Each successful load replaces the
 * shared workOrder field, which every refresh method reads: summary rows, job list, assign button
 * and title. Network callbacks hold the activity weakly and do nothing once it is gone or
 * finishing.
 */
package com.ixrozo.norvano.ui.workOrder.jobList

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ImageSpan
import android.util.TypedValue
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import androidx.activity.viewModels
import androidx.annotation.ColorInt
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.ChangeBounds
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet
import com.ixrozo.norvano.ApiClient
import com.ixrozo.norvano.ApiError
import com.ixrozo.norvano.App
import com.ixrozo.norvano.BaseApplicationComponent
import com.ixrozo.norvano.DialogHelper
import com.ixrozo.norvano.DividerDecoration
import com.mikepenz.fastadapter.adapters.FastItemAdapter
import com.ixrozo.norvano.R
import com.ixrozo.norvano.SnappingLinearLayoutManager
import com.ixrozo.norvano.WorkOrdersErrorView
import com.ixrozo.norvano.activity.DataHolder
import com.ixrozo.norvano.addMenuItemWithIcon
import com.ixrozo.norvano.getTintedDrawable
import com.ixrozo.norvano.fragments.ProductDetailsPairsDecoration
import com.ixrozo.norvano.getHtmlString
import com.ixrozo.norvano.getLocalizedString
import com.ixrozo.norvano.showFadingOverlay
import com.ixrozo.norvano.activity.StepsActivity
import com.ixrozo.norvano.ui.workOrder.WorkOrdersListActivity
import app.ui.binding.TwoTextBinding
import app.ui.binding.WorkOrdersBinding
import featureflags.FeatureFlag
import featureflags.FeatureFlagRepository
import app.model2.JobModel
import app.model2.JobVersionState
import app.model2.ReassignmentPayload
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import workorder.WorkOrderModel
import workorder.WorkOrderStatus
import java.lang.ref.WeakReference

/**
 * Every view refresh reads from workOrder, so code that replaces that field must follow it with
 * the same update calls that fetchJobs makes, or the screen shows stale data.
 */
class JobsListActivity : JobsListBaseActivity() {

    /**
     * These are assigned in bindViews from the inflated binding. onCreate returns before that
     * point when config loading fails, so they must not be touched on that path.
     */
    private lateinit var recyclerView: RecyclerView
    private lateinit var summaryRecyclerView: RecyclerView
    private lateinit var adapter: FastItemAdapter<JobModel>
    private lateinit var summaryAdapter: FastItemAdapter<WorkOrderSummaryItem>
    private lateinit var errorView: WorkOrdersErrorView

    private lateinit var assignmentButtonContainer: ConstraintLayout
    private lateinit var assignmentButton: Button
    private lateinit var binding: WorkOrdersBinding

    /**
     * This is read in onCreateOptionsMenu, so it must be assigned before the options menu is
     * built.
     */
    lateinit var featureFlagRepository: FeatureFlagRepository

    /**
     * Holds an empty model until loadArguments replaces it with the stored one. Each successful
     * fetch replaces it again with the server response.
     */
    private var workOrder: WorkOrderModel = WorkOrderModel()

    /**
     * Rebuilds the summary from scratch on each call. Rows 0 to 3 are always added; rows 4 and 5
     * appear only when colourCode or bond is non-null, so the table has four to six rows. Fixed
     * identifiers plus stable ids let the adapter keep the same row identity across rebuilds.
     */
    private fun updateSummary() {
        // Must run before the adapter changes so the transition captures the starting bounds. Row
        // height changes then animate over 180 ms instead of jumping.
        TransitionManager.beginDelayedTransition(
            binding.mainCoordinator,
            TransitionSet()
                .addTransition(
                    ChangeBounds().setDuration(180)
                )
        )
        summaryAdapter.clear()
        addSummaryRow(
            getLocalizedString(R.string.summary_text),
            workOrder.summary,
            index = 0
        )
        addSummaryRow(
            getLocalizedString(R.string.summary_row_title, getLocalizedString(R.string.assigned_by)),
            workOrder.assignedBy,
            index = 1
        )
        addSummaryRow(
            getLocalizedString(R.string.summary_row_title, getLocalizedString(R.string.scheduled)),
            workOrder.scheduledDateAsText,
            index = 2
        )
        addSummaryRow(
            getLocalizedString(R.string.summary_row_title, getLocalizedString(R.string.indicators)),
            workOrder.indicators.joinToString(),
            index = 3
        )
        // The colour text is both shown as the value and parsed into the dot colour. For example,
        // "#FF0000" gives a red square before that text.
        workOrder.colourCode?.let {
            addSummaryRow(
                getLocalizedString(R.string.summary_row_title, getLocalizedString(R.string.colour_code)),
                it,
                Color.parseColor(workOrder.colourCode),
                4
            )
        }
        workOrder.bond?.let {
            addSummaryRow(
                getLocalizedString(R.string.summary_row_title, getLocalizedString(R.string.bond)),
                it,
                index = 5
            )
        }
        // One full refresh after all rows are added, rather than a notification per add.
        summaryAdapter.notifyDataSetChanged()
    }

    /**
     * Both an omitted contentText and an empty one end up as the unspecified-value text. With a
     * colour, the value gets two leading spaces and the first is replaced by a coloured square;
     * the second space separates the dot from the text. index becomes the item identifier used for
     * stable ids.
     */
    private fun addSummaryRow(
        title: String,
        contentText: CharSequence = getLocalizedString(R.string.unspecified_value),
        @ColorInt
        dotBulletColor: Int? = null,
        index: Long
    ) {
        val value = contentText.ifEmpty {
            getLocalizedString(R.string.unspecified_value)
        }
        val valueText: CharSequence = dotBulletColor?.let {
            SpannableString(
                "  " + value
            ).apply {
                val shape: Drawable = ColorDrawable(dotBulletColor)
                val resources = App.requireCompositionRoot().resources
                // 10dp square dot, falls back to 10px when resources are unavailable
                val dotSize = resources?.let {
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        10F,
                        it.displayMetrics
                    ).toInt()
                } ?: 10
                // ColorDrawable has no intrinsic size, so without explicit bounds the ImageSpan
                // would measure it as empty and no dot would show.
                shape.setBounds(0, 0, dotSize, dotSize)
                // The span covers only character 0, the first of the two added spaces.
                setSpan(
                    ImageSpan(shape, ImageSpan.ALIGN_BASELINE),
                    0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
            }
        } ?: value
        summaryAdapter.add(
            WorkOrderSummaryItem(
                title = title,
                value = valueText
            ).apply { identifier = index }
        )
    }

    /**
     * Sends the assignment under a fading overlay. In the callback, a missing response shows an
     * info dialog. Success requires both no error and a status other than "ERROR"; it triggers a
     * reload. Any other outcome shows the server message, and confirming that dialog closes the
     * screen.
     */
    private fun requestAssign(request: ReassignmentPayload) {
        // A pending network callback holds the activity only weakly, so it does not keep a closed
        // screen alive.
        val activity = WeakReference(this)

        showFadingOverlay(
            ApiClient
                .assignWorkorder(request) { response, error ->
                    val activity = activity.get()
                    if (activity == null || activity.isFinishing) {
                        return@assignWorkorder
                    }
                    if (response == null) {
                        print("no response to assign work order request")
                        DialogHelper.infoDialog(
                            activity,
                            getLocalizedString(R.string.unable_to_assign_work_order),
                            getLocalizedString(R.string.no_response_from_server)
                        ).show()
                        return@assignWorkorder
                    }
                    print(response)
                    val hasError = error != null
                    val isErrorStatus = response.status == "ERROR"
                    if (!hasError && !isErrorStatus) {
                        activity.fetchJobs()
                        // This still reads the old workOrder. fetchJobs calls it again once the
                        // reloaded order arrives.
                        activity.updateAssignButtonState()
                        return@assignWorkorder
                    }
                    DialogHelper.confirmDialog(
                        activity,
                        getLocalizedString(R.string.unable_to_assign_work_order),
                        response.message,
                        confirmAction = {
                            activity.finish()
                        }
                    ).show()
                }
        )
    }

    /**
     * When isAssignable is true, the user must confirm a reassignment that names the current
     * holder (display name first, then the raw assignee). Only the confirm path sets
     * reassignWorkOrder. Otherwise the payload is sent at once, carrying just the work order id.
     */
    private fun onAssignClicked() {
        val reassignRequest = ReassignmentPayload().also {
            it.workOrderId = workOrder.id
        }
        val existingAssignedTo = workOrder.assignedToDisplay ?: workOrder.assignedTo
        if(isAssignable()) {
            DialogHelper.confirmDenySheet(
                this,
                title = getLocalizedString(R.string.work_order_x_is_already_assigned, workOrder.code),
                confirm = getLocalizedString(R.string.reassign),
                deny = getLocalizedString(R.string.cancel),
                prompt = getLocalizedString(R.string.jobs_are_remain_yours) + "\n\n" + getHtmlString(
                    R.string.are_you_sure_you_want_to_reassign_x1_from_x2_to_yourself,
                    workOrder.code,
                    existingAssignedTo
                ).trim(),
                true,

                confirmAction = {
                    reassignRequest.apply {
                        // Marks the request as taking the order from someone else. The direct path
                        // leaves it at its default.
                        reassignWorkOrder = true
                    }
                    requestAssign(reassignRequest)
                },
                denyAction = {

                }
            ).show()
        } else {
            requestAssign(reassignRequest)
        }
    }

    /**
     * Checks run in a fixed order, and the first match wins. View-only jobs are ignored silently,
     * so a view-only job that is also completed shows nothing. Then come completed jobs, special
     * job types, and app versions below 1. Only a job passing all of these opens StepsActivity.
     */
    private fun onJobSelected(job: JobModel) {
        if(job.viewOnly) {
            return
        }
        if(job.statusEnum == WorkOrderStatus.Completed) {
            DialogHelper.infoDialog(this, getLocalizedString(R.string.job_is_already_completed), getLocalizedString(R.string.job_is_already_completed_message))
                .show()
            return
        }
        val specialJobType = job.specialJobType
        if (specialJobType != null) {
            val activity = WeakReference(this)
            // Special job types build their detail intent asynchronously, behind an overlay.
            showFadingOverlay(
                WorkOrdersListActivity.createDetailIntentFor(
                    this@JobsListActivity,
                    specialJobType,
                    WorkOrderStatus.fromText(job.status)
                ) { intent, error ->
                    val activity = activity.get() ?: return@createDetailIntentFor
                    if(intent != null && error == null) {
                        activity.startActivity(intent)
                    }
                    // This runs on success too. There error is null, which clears any earlier
                    // error from the error view.
                    activity.showError(error)
                }
            )
            return
        }
        // A job whose app version is 0 or negative cannot be opened here. The dialog explains the
        // version state for this work order instead.
        if(job.appJobVersion.version < 1) {
            DialogHelper.infoDialog(
                this,
                JobVersionState.label,
                job.appJobVersion.describeWorkOrder(
                    workOrder.code
                )
            ).show()
            return
        }
        startActivity(
            StepsActivity.newIntent(
                this,
                workOrder,
                job,
                false
            )
        )
    }

    /**
     * Reads the configuration saved under this activity's config id and the shared key. A null
     * result throws, and onCreate catches it through the ConfigStorageErrors type.
     */
    @Throws(DataHolder.ConfigStorageErrors.ActivityInitException::class)
    private fun loadArguments(restoredState: Boolean) {
        val config = DataHolder.getValue(
            this.activityConfigUuid,
            "JobsListActivity:ARG_ACTIVITY_CONFIG",
            ActivityConfiguration.serializer()
        )
        config?.run {
            this@JobsListActivity.workOrder = config.workOrder
        } ?: throw DataHolder.ConfigStorageErrors.ActivityInitException
    }

    /**
     * Created lazily by the viewModels delegate, so it is first built when the offline toggle is
     * used.
     */
    private val viewModel: JobsListViewModel by viewModels()

    private fun getJobs(): List<JobModel>  {
        return workOrder.jobs
    }

    /**
     * True only when reassigning is allowed and plain assigning is not. For example, canReassign
     * true with canAssign false gives true; canAssign true gives false whatever canReassign is.
     */
    private fun isAssignable(): Boolean {
        return workOrder.canReassign && !workOrder.canAssign
    }

    /**
     * Reloads the order from its endpoint. On success it replaces workOrder, clears the error
     * view, and refreshes summary, jobs, button and title, in that order. On failure the current
     * data stays and the error view shows the error. It is called from onResume, from the error
     * view's retry action and after a successful assignment.
     */
    private fun fetchJobs() {
        val activity = WeakReference(this)
        showFadingOverlay(
            ApiClient.getWorkorderAt(workOrder.endPointUrl) { response, error ->
                val activity = activity.get()
                if(activity == null || activity.isFinishing) {
                    return@getWorkorderAt
                }
                if(response != null && error == null) {
                    activity.workOrder = response
                    activity.errorView.error = null
                    activity.updateSummary()
                    activity.updateAdapter()
                    activity.updateAssignButtonState()
                    activity.updateActionBarTitle()
                } else {
                    activity.showError(error)
                }
            }
        )
    }

    private fun updateAdapter() {
        // Replaces the whole job list with the jobs of the current workOrder.
        adapter.set(getJobs())
    }

    private fun showError(error: ApiError?) {
        errorView.error = error
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        updateActionBarTitle()
    }

    private fun bindViews() {
        errorView = binding.errorView
        recyclerView = binding.itemsList
        summaryRecyclerView = binding.ordersList
        assignmentButtonContainer = binding.filterLayout
        assignmentButton = binding.retryButton
    }

    /**
     * Label and icon both follow isAssignable. The container is visible when either flag is set,
     * so an order with both canReassign and canAssign false hides the button entirely.
     */
    private fun updateAssignButtonState() {
        val text = getLocalizedString(
            if(isAssignable()) {
                R.string.reassign
            } else {
                R.string.assigned_to_me
            }
        )
        assignmentButton.text = text
        val imageResId = if (isAssignable()) {
            R.drawable.assign_arrow_no_padding
        } else R.drawable.ic_info_circled
        // The tinted icon is placed at the end of the button; the other three positions are
        // cleared.
        assignmentButton.setCompoundDrawablesWithIntrinsicBounds(
            null, null, imageResId.getTintedDrawable(R.color.color_outline), null
        )
        assignmentButtonContainer.visibility =
            if(workOrder.canReassign || workOrder.canAssign) View.VISIBLE else View.GONE
    }

    private fun updateActionBarTitle() {
        // Shows the order code and its assignee, preferring the display name over the raw assignee
        // value.
        val title = "${workOrder.code} · ${workOrder.assignedToDisplay ?: workOrder.assignedTo}"
        supportActionBar?.title = title
    }

    /**
     * The configuration must load before anything else. On failure, statusBarFlag is false and the
     * method returns before inflating any layout; onResume reads that flag to skip fetching.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val hasRestoredState = savedInstanceState != null
        try {
            loadArguments(hasRestoredState)
            statusBarFlag = true
        } catch (e: DataHolder.ConfigStorageErrors) {
            statusBarFlag = false
            showExitDialog()
            return
        }

        binding = WorkOrdersBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupToolbar()


        bindViews()

        // Stays hidden until the first successful fetch lets updateAssignButtonState decide.
        assignmentButtonContainer.visibility = View.GONE

        assignmentButton.setOnClickListener {
            onAssignClicked()
        }
        adapter = FastItemAdapter()
        adapter.setHasStableIds(true)
        // Returning true marks the click as handled by this listener.
        recyclerView.adapter = adapter.apply { onClickListener = { _, _, item, _ ->
            onJobSelected(item)
            true
        } }

        recyclerView.layoutManager = SnappingLinearLayoutManager(
            context = this@JobsListActivity
        )

        recyclerView.addItemDecoration(
            DividerDecoration(
                this@JobsListActivity,
                R.color.list_divider
            )
        )
        summaryAdapter = FastItemAdapter()
        summaryAdapter.setHasStableIds(true)
        summaryRecyclerView.adapter = summaryAdapter
        // Vertical scrolling is disabled so the short summary list lays out at full height and
        // does not scroll separately from the rest of the screen.
        summaryRecyclerView.layoutManager = object : LinearLayoutManager(this) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        summaryRecyclerView.addItemDecoration(
            ProductDetailsPairsDecoration(
                spacing = 8,
                spanCount = 1
            )
        )
        // The error view's action button retries the same fetch.
        errorView.onActionButtonPressed = {
            fetchJobs()
        }
    }

    /**
     * One title-value row of the summary. addSummaryRow passes only title and value, so its rows
     * use the non-bold, non-indented defaults.
     */
    class WorkOrderSummaryItem(
        private val title: String,
        private val value: CharSequence,
        private val bold: Boolean = false,
        private val indented: Boolean = false
    ): BaseApplicationComponent() {

        class SummaryViewHolder(val binding: TwoTextBinding): RecyclerView.ViewHolder(binding.root)

        override fun getViewHolder(v: View): SummaryViewHolder {
            val binding = TwoTextBinding.bind(v)
            return SummaryViewHolder(binding)
        }

        override fun bindView(
            viewHolder: RecyclerView.ViewHolder,
            payloads: List<Any>
        ) {
            super.bindView(viewHolder, payloads)
            val binding = (viewHolder as SummaryViewHolder).binding
            binding.firstText.text = title
            binding.secondText.text = value

            // re-enable selection after a delay so the value starts scrolling
            binding.secondText.isSelected = false
            // The selection flag is cleared on each bind and set again after 2000 ms, so every
            // rebound row waits two seconds before scrolling.
            binding.secondText.postDelayed(
                {
                    binding.secondText.isSelected = true
                }, 2000
            )
            binding.firstText.typeface =
                if(bold) DialogHelper.secondaryTypeface() else DialogHelper.primaryTypeface()
            // Non-indented rows reset the padding to 0. This matters because recycled views may
            // carry an indent from an earlier bind. Indented rows get 16dp, or 16 px when
            // resources are unavailable.
            binding.firstText.setPadding(
                if(indented) {
                    App.requireCompositionRoot().resources?.let {
                        TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            16F,
                            it.displayMetrics
                        ).toInt()
                    } ?: 16
                } else 0,
                0, 0, 0
            )
        }

        /**
         * The view type id that the adapter uses to match this item with its layout and view
         * holder.
         */
        override val type: Int
            get() = R.id.two_text_view

        override val layoutRes: Int
            get() = R.layout.two_text_layout

    }

    /**
     * The offline item is added only when the OFFLINE_MODE flag is enabled. The method returns
     * true either way, so the menu is still shown.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        if(!featureFlagRepository.isEnabled(FeatureFlag.OFFLINE_MODE)) {
            return true
        }
        menu.addMenuItemWithIcon(
            id = R.id.workOrderOfflineToggle,
            titleRes = R.string.work_order_offline,
            iconRes =  R.drawable.place_holder_to_delete,
        )
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when(item.itemId) {
            R.id.workOrderOfflineToggle -> {
                // Serializes whichever workOrder is current, that is the last loaded or fetched
                // one, and hands it to the view model with its id.
                viewModel.add(
                    JobsListViewModel.Action.SaveOffline(
                        workOrder.id,
                        Json.encodeToString(workOrder)
                    )
                )
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Reloads every time the screen comes to the foreground, including on return from a job
     * screen. This is skipped when the configuration failed to load.
     */
    override fun onResume() {
        super.onResume()
        if(!statusBarFlag) {
            return
        }
        fetchJobs()
    }

    /**
     * Saves the current, possibly refreshed, workOrder under the same key and config id that
     * loadArguments reads. A recreated activity then starts from the latest data rather than the
     * original.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        DataHolder.save(
            this.activityConfigUuid,
            "JobsListActivity:ARG_ACTIVITY_CONFIG",
            ActivityConfiguration(workOrder),
            ActivityConfiguration.serializer()
        )
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return false
    }

    companion object {

        /**
         * The work order is handed over through DataHolder under the key that loadArguments reads;
         * the returned intent carries no extras.
         */
        fun newIntent(context: Context, workOrder: WorkOrderModel): Intent {
            val intent = Intent(context, JobsListActivity::class.java)
            val config = ActivityConfiguration(workOrder)
            DataHolder.putValue(
                "JobsListActivity:ARG_ACTIVITY_CONFIG",
                config,
                ActivityConfiguration.serializer()
            )
            return intent
        }

        /**
         * A serializable wrapper, so DataHolder can store and restore the work order through its
         * generated serializer.
         */
        @Serializable
        data class ActivityConfiguration(
            val workOrder: WorkOrderModel
        )
    }
}
