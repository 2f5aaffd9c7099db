/*
 * Shows the user's work orders grouped into date sections, with a slide-in filters panel and a
 * scan button that opens whatever a barcode points to. Filters have two copies: filtersState holds
 * edits in the panel, savedFilters holds what was applied and what each refresh sends. Scans pass
 * through ScanHelper, which calls back one of the on…Scanned methods; each starts a request whose
 * callback either opens a screen or shows an error dialog. navigationReady gates scanning, so a
 * new barcode is ignored until the previous one has led to a screen or a dismissed dialog. The
 * companion object decides, from a work order's current job, which screen to open; other screens
 * can call it too.
 */
package com.ixrozo.norvano.activity

import app.main.TabHostActivity
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.transition.ChangeBounds
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet
import com.github.kittinunf.fuel.core.requests.CancellableRequest
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.mikepenz.fastadapter.IItem
import com.ixrozo.norvano.ActivityUtils
import com.ixrozo.norvano.ApiError
import com.ixrozo.norvano.App
import com.ixrozo.norvano.AppSettings
import com.ixrozo.norvano.AssignRequests
import com.ixrozo.norvano.BarcodeSource
import com.ixrozo.norvano.BaseActivity
import com.ixrozo.norvano.DialogHelper
import com.ixrozo.norvano.DividerItemDecoration
import com.ixrozo.norvano.HardwareScanner
import com.ixrozo.norvano.ItemEventListener
import com.ixrozo.norvano.MyFastItemAdapter
import com.ixrozo.norvano.R
import com.ixrozo.norvano.ScanHelper
import com.ixrozo.norvano.ScanListener
import com.ixrozo.norvano.SnappingLinearLayoutManager
import com.ixrozo.norvano.formatRelativeDate
import com.ixrozo.norvano.getLocalizedString
import com.ixrozo.norvano.tintIcon
import com.ixrozo.norvano.ThemeResources
import com.ixrozo.norvano.UserSession
import com.ixrozo.norvano.WorkOrdersErrorView
import com.ixrozo.norvano.fragments.Header
import com.ixrozo.norvano.fragments.WorkOrdersFiltersFragment
import com.ixrozo.norvano.model.Block
import com.ixrozo.norvano.model.Job
import com.ixrozo.norvano.model.JobMessages
import com.ixrozo.norvano.model.JobStatus
import com.ixrozo.norvano.model.Origin
import app.model2.ProductBatch
import com.ixrozo.norvano.model.ProgressTask
import com.ixrozo.norvano.model.ScanOrigin
import com.ixrozo.norvano.model.WorkOrder
import workorder.WorkOrderFilters
import workorder.WorkOrderList
import com.ixrozo.norvano.model.config.Settings
import com.ixrozo.norvano.model.lab.LabAnalysis
import kotlinx.android.synthetic.main.activity_work_orders_list.*
import java.lang.ref.WeakReference
import com.ixrozo.norvano.formatNumberWithRounding

/**
 * Acts as adapter item listener, filters-panel listener and scan listener at once, so the
 * callbacks below come from several sources but all share the same filter and navigation state.
 */
@Suppress("TooManyFunctions")
class WorkOrdersListActivity : BaseActivity(), ItemEventListener, WorkOrdersFiltersFragment.OnListFragmentInteractionListener, ScanListener, ScanHelper.Listener {

    /**
     * Tracks which filter icon is shown, so the menu is only rebuilt when the badge actually
     * changes.
     */
    private var filtersBadged = false
    /**
     * Holds the latest scan lookup so a newer scan can cancel it and onDestroy can cancel any
     * pending one; not every lookup below is stored here.
     */
    private var activeRequest: CancellableRequest? = null

    private val scanHelper = ScanHelper()

    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: MyFastItemAdapter<IItem<*, *>>
    private lateinit var errorView: WorkOrdersErrorView
    private lateinit var refreshToggle: SwipeRefreshLayout
    private lateinit var barcodeButton: FloatingActionButton

    private var filtersVisible = false
    private lateinit var filtersFragment: WorkOrdersFiltersFragment
    /**
     * Last list received from the server; starts from an empty JSON object until the first refresh
     * succeeds.
     */
    private var filters: WorkOrderList = WorkOrderList(org.json.JSONObject())

    private val sections = ArrayList<WorkOrderSection>()
    private var workOrders: List<WorkOrder> = emptyList()
    /**
     * Applied filters: sent with every refresh and restored into filtersState when the panel
     * closes.
     */
    private val savedFilters = WorkOrderFilters(WorkOrderFilters.defaultItems())
    /**
     * Working copy edited in the filters panel; it only reaches savedFilters through
     * onApplyFilters or onResetFilters.
     */
    private val filtersState = WorkOrderFilters(WorkOrderFilters.defaultItems())
    /**
     * Set to false when a barcode is accepted and back to true once that scan ends in a screen, an
     * error dialog being dismissed or a message; while false, further barcodes are dropped.
     */
    private var navigationReady = true
    private var barcodeButtonVisible = true

    /**
     * Shows a one-choice dialog for a single filter, preselecting the current value by its index
     * in the options. The choice only changes filtersState and the panel; nothing is applied or
     * fetched until the user applies.
     */
    override fun onFilterItemSelected(item: WorkOrderFilters.Item) {
        DialogHelper.singleChoiceDialog(this, item.title, item.options.toTypedArray(), item.options.indexOf(item.selected),
                onSelected = { result ->
                    filtersState.setValue(item.name, result.second)
                    filtersFragment.setFilters(filtersState)
                    filtersFragment.reloadItems()
                    filtersFragment.markChanged()
                    updateFiltersBadge()
                }).show()
    }

    /**
     * Looks up the scanned block and opens it. The previous lookup is cancelled first, so only the
     * latest scan can navigate, and the callback holds the activity weakly and drops the result
     * once it is finishing.
     */
    override fun onBlockScanned(id: Int, displayedName: String) {
        activeRequest?.cancel()
        val weakRef = WeakReference(this)
        activeRequest = ActivityUtils.trackRequest(this, AssignRequests.getBlock(id) { block, networkError ->
            val activity = weakRef.get()
            if (activity != null && !activity.isFinishing) {
                // A block counts as found only when there is no error as well; otherwise the
                // dialog's dismiss re-enables scanning, with ApiError.Unknown standing in when no
                // error was reported.
                if (block != null && networkError == null) {
                    activity.openBlock(block)
                    return@getBlock
                }
                DialogHelper.showBlockError(activity, networkError ?: ApiError.Unknown(), displayedName) {
                    activity.navigationReady = true
                }
            }
        })
    }

    /**
     * Re-opens scanning before leaving, so returning to this screen accepts barcodes again.
     */
    private fun openBlock(block: Block) {
        navigationReady = true
        startActivity(BlockActivity.getIntent(this, block))
    }

    /**
     * Closes the filters panel if it is open; closing also discards unapplied edits, as
     * toggleFilters shows.
     */
    private fun forwardUpdateFilters() {
        if (filtersVisible) {
            toggleFilters()
        }
    }

    private val onScrollListener: RecyclerView.OnScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            onScrolledBy(dy)
        }

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            when (newState) {
                // Starting a drag on the list closes the filters panel; a settling fling is passed
                // as a zero scroll so only the end-of-list check in onScrolledBy applies.
                RecyclerView.SCROLL_STATE_DRAGGING -> forwardUpdateFilters()
                RecyclerView.SCROLL_STATE_SETTLING -> onScrolledBy(0)
            }
        }
    }

    // Hides the scan button while scrolling down and shows it again when scrolling up or at the end of the list.
    private fun onScrolledBy(dy: Int) {
        // Movements of 2 pixels or less either way are ignored, so tiny jitters do not flicker the
        // button: dy 3 hides it, dy -3 shows it. Reaching the bottom, where canScrollVertically(1)
        // is false, also shows it.
        if (dy > 2 && barcodeButtonVisible) {
            barcodeButton.hide()
            barcodeButtonVisible = false
        } else if (dy < -2 || !recyclerView.canScrollVertically(1)) {
            if (!barcodeButtonVisible) {
                barcodeButton.show()
                barcodeButtonVisible = true
            }
        }
    }

    /**
     * Barcodes without a source, or arriving while a previous scan is still being handled, are
     * dropped. Otherwise scanning is locked and ScanHelper decides which on…Scanned callback to
     * call.
     */
    override fun onBarcodeReceived(newBarcode: String, source: BarcodeSource?) {
        if (!navigationReady || source == null) {
            return
        }

        navigationReady = false
        scanHelper.handle(newBarcode, source, ScanOrigin.WorkOrdersList)
    }

    /**
     * Finds a work order by barcode and hands it to startWorkOrder, which unlocks scanning itself;
     * a missing order shows an error dialog whose dismiss unlocks scanning.
     */
    override fun onWorkOrderScanned(barcode: String) {
        activeRequest?.cancel()
        val weakRef = WeakReference(this)
        activeRequest = ActivityUtils.trackRequest(this, AssignRequests.findWorkOrder(barcode) { workOrder, networkError ->
            val activity = weakRef.get()
            if (activity != null && !activity.isFinishing) {
                if (workOrder != null) {
                    activity.startWorkOrder(workOrder)
                } else {
                    DialogHelper.showWorkOrderError(activity, networkError ?: ApiError.Unknown(), barcode) {
                        activity.navigationReady = true
                    }
                }
            }
        })
    }

    /**
     * Same pattern as the work order lookup, for lab analyses: cancel the previous lookup, then
     * open the analysis or show a dialog that re-enables scanning when dismissed.
     */
    override fun onLabAnalysisScanned(barcode: String) {
        activeRequest?.cancel()
        val weakRef = WeakReference(this)
        activeRequest = ActivityUtils.trackRequest(this, AssignRequests.getLabAnalysis(barcode) { analysis, networkError ->
            val activity = weakRef.get()
            if (activity != null && !activity.isFinishing) {
                if (analysis != null) {
                    activity.openLab(analysis)
                } else {
                    DialogHelper.showLabAnalysisError(activity, networkError ?: ApiError.Unknown(), barcode) {
                        activity.navigationReady = true
                    }
                }
            }
        })
    }

    /**
     * Same pattern for product batches; the product is passed to ProductActivity as the "Product"
     * extra.
     */
    override fun onProductScanned(barcode: String) {
        activeRequest?.cancel()
        val weakRef = WeakReference(this)
        activeRequest = ActivityUtils.trackRequest(this, AssignRequests.getProduct(barcode) { product, networkError ->
            val activity = weakRef.get()
            if (activity != null && !activity.isFinishing) {
                if (product != null) {
                    activity.openProduct(product)
                } else {
                    DialogHelper.showProductError(activity, networkError ?: ApiError.Unknown(), barcode) {
                        activity.navigationReady = true
                    }
                }
            }
        })
    }

    /**
     * Opens the stock screen with the default tab-host header and tint when the item is found with
     * no error; otherwise the error dialog re-enables scanning on dismiss.
     */
    override fun onStockItemScanned(barcode: String, displayedName: String) {
        val weakRef = WeakReference(this)
        ActivityUtils.trackRequest(this, AssignRequests.getStockItem(barcode) { stockItem, networkError ->
            val activity = weakRef.get()
            if (activity != null && !activity.isFinishing) {
                if (stockItem != null && networkError == null) {
                    activity.navigationReady = true
                    val params = StockActivity.Config(TabHostActivity.defaultHeaderConfig(), TabHostActivity.defaultTintColor, stockItem)
                    activity.startActivity(StockActivity.newIntent(activity, params))
                    return@getStockItem
                }
                DialogHelper.showStockItemError(activity, networkError ?: ApiError.Unknown(), displayedName) {
                    activity.navigationReady = true
                }
            }
        })
    }

    /**
     * Used by the scan flow for plain messages; scanning resumes only after the dialog is closed.
     */
    override fun onShowMessage(title: String, prompt: String) {
        DialogHelper.messageDialog(this, title, prompt) {
            navigationReady = true
        }.show()
    }

    private fun openLab(analysis: LabAnalysis) {
        navigationReady = true
        startActivity(LabAnalysisActivity.newIntent(this, analysis))
    }

    private fun openProduct(product: ProductBatch) {
        navigationReady = true

        val intent = Intent(this, ProductActivity::class.java).also {
            it.putExtra("Product", product)
        }
        startActivity(intent)
    }

    /**
     * Opens the scanned work order without tracking the job request (track is false). Scanning is
     * unlocked in every completion, and any network error replaces the list with the error view.
     */
    private fun startWorkOrder(workOrder: WorkOrder) {
        val weakRef = WeakReference(this)
        navigateToWorkOrder(this, workOrder, false) { networkError ->
            val activity = weakRef.get() ?: return@navigateToWorkOrder
            activity.navigationReady = true
            if (networkError != null) {
                activity.showError(networkError)
            }
        }
    }

    /**
     * Reloads the list with the applied filters. The swipe spinner is cleared straight away rather
     * than when the response arrives. A success with a total count of 0 or less shows the
     * no-results error instead of an empty list.
     */
    private fun refreshWorkOrders() {
        val weakRef = WeakReference(this)
        refreshToggle.isRefreshing = false
        ActivityUtils.trackRequest(this, AssignRequests.getWorkOrders(savedFilters) { result, networkError ->
            val activity = weakRef.get()
            if (activity != null && !activity.isFinishing) {
                if (result != null && networkError == null) {
                    if (result.totalCount <= 0) {
                        activity.showError(ApiError.NoResults())
                        return@getWorkOrders
                    }
                    activity.showWorkOrders(result)
                    return@getWorkOrders
                }
                // Reached on an error or a null result; if both are null, showError receives null,
                // which clears the error view and keeps the current rows.
                activity.showError(networkError)
            }
        })
    }

    // The filter icon is badged only while the filters differ from the defaults.
    private fun updateFiltersBadge() {
        val map = WorkOrderFilters.defaultValues()

        // Four cases: defaults while badged unbadge; defaults while unbadged and non-defaults
        // while badged do nothing; non-defaults while unbadged badge. Only the two changing cases
        // rebuild the menu.
        if (filtersState.values == map && filtersBadged) {
            filtersBadged = false
        } else if (filtersState.values == map || filtersBadged) {
            return
        } else {
            filtersBadged = true
        }
        invalidateOptionsMenu()
    }

    /**
     * Each section becomes a header followed by its orders. Headers take the hash of their title
     * as identifier, because the adapter uses stable ids.
     */
    private fun rebuildAdapter() {
        adapter.clear()
        sections.forEach {
            adapter.add(Header(it.title, null, 14f, 7).withIdentifier(it.title.hashCode().toLong()))
            adapter.add(it.items.toList())
        }
    }

    /**
     * An error empties the list so stale rows are not shown behind it; a null error only resets
     * the error view.
     */
    private fun showError(error: ApiError?) {
        errorView.setError(error)
        if (error != null) {
            adapter.clear()
        }
    }

    /**
     * Skips toolbar setup when the layout has no toolbar view, leaving the default action bar.
     */
    private fun setupToolbar() {
        if (workorders_toolbar == null) {
            return
        }
        setSupportActionBar(workorders_toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    @SuppressLint("ResourceType")
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The filters action is the only item added here, so it is item 0; its icon shows the
        // badged variant whenever filtersBadged is set.
        ActivityUtils.addMenuItem(menu, R.id.menu_action_filters,
                R.string.menu_filters,
                if (filtersBadged) R.drawable.ic_filter_badged else R.drawable.ic_filter2)
        val item = menu.getItem(0)
        tintIcon(this, item, ContextCompat.getColor(this, R.color.white))
        return true
    }

    /**
     * Animates the filters panel in or out by re-anchoring its wrapper inside the main content.
     * Hidden, the wrapper's bottom is tied to the content's top, placing it above the visible
     * area; shown, its top is tied there instead. Closing copies savedFilters back into
     * filtersState, so edits that were never applied are lost, and refreshes the badge; opening
     * loads the current working copy into the fragment first.
     */
    private fun toggleFilters() {
        TransitionManager.beginDelayedTransition(workorders_mainContent, TransitionSet().addTransition(ChangeBounds()))
        val set = ConstraintSet()
        set.clone(workorders_mainContent)
        if (filtersVisible) {
            set.clear(workorders_fragment_wrapper.id,
                    ConstraintSet.TOP)
            set.connect(workorders_fragment_wrapper.id,
                    ConstraintSet.BOTTOM,
                    workorders_mainContent.id,
                    ConstraintSet.TOP,
                    0)
            filtersVisible = false
            filtersState.setValues(savedFilters.values)
            updateFiltersBadge()
        } else {
            filtersFragment.setFilters(filtersState)
            filtersFragment.reloadItems()
            set.clear(workorders_fragment_wrapper.id,
                    ConstraintSet.BOTTOM)
            set.connect(workorders_fragment_wrapper.id,
                    ConstraintSet.TOP,
                    workorders_mainContent.id,
                    ConstraintSet.TOP,
                    0)
            filtersVisible = true
        }
        set.applyTo(workorders_mainContent)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.menu_action_filters -> {
                toggleFilters()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Counts every received order, including those left out of the sections for having no date.
     */
    override fun totalItemCount(): Int {
        return workOrders.size
    }

    // Groups the work orders into sections by their formatted date.
    private fun showWorkOrders(list: WorkOrderList) {
        // The full list is kept and given to the adapter before the adapter is cleared and rebuilt
        // from sections below.
        workOrders = list.workOrders
        adapter.f0(list.workOrders)
        filters = list
        sections.clear()

        // A LinkedHashMap keeps sections in the order their first order appears: dates formatting
        // to A, A, B give section A with two orders, then B with one. Orders with a null date get
        // no section.
        val map = LinkedHashMap<String, WorkOrderSection>()
        for (o in filters.workOrders) {
            val date = o.date ?: continue
            val title = formatRelativeDate(date)
            val section = map[title] ?: WorkOrderSection(title).also {
                map[title] = it
                sections.add(it)
            }
            section.add(o)
        }
        rebuildAdapter()
        errorView.setError(null)
        // Fades the list in with a 250 ms alpha animation.
        recyclerView.animate().alpha(1f).setDuration(250).start()
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_work_orders_list)
        setupToolbar()
        recyclerView = workorders_recyclerview
        barcodeButton = workorders_barcode_button
        barcodeButton.setImageResource(ThemeResources.scanIcon())
        supportActionBar?.title = getLocalizedString(R.string.work_orders)

        // Tapping a work order reloads it from the server before navigating. The ProgressTask is
        // tracked here instead of the request, which is why navigateToWorkOrder is called with
        // track false, and it is finished on every path.
        @Suppress("UNCHECKED_CAST")
        adapter = MyFastItemAdapter<IItem<*, *>>().withOnClickListener { _, _, item, _ ->
            if (item is WorkOrder) {
                val weakRef = WeakReference(this)
                val progressTask = ProgressTask<Any?>()
                ActivityUtils.trackTask(this, progressTask)

                AssignRequests.getWorkOrder(item.id) { workOrder, networkError ->
                    val activity = weakRef.get()
                    if (activity == null || activity.isFinishing) {
                        progressTask.finish(null)
                        return@getWorkOrder
                    }

                    // If the reload fails, the tapped list item itself opens the jobs list instead
                    // of an error being shown.
                    if (workOrder != null && networkError == null) {
                        navigateToWorkOrder(activity, workOrder, false) { error ->
                            progressTask.finish(null)
                            val current = weakRef.get() ?: return@navigateToWorkOrder
                            if (error != null) {
                                current.showError(error)
                            }
                        }
                        return@getWorkOrder
                    }

                    activity.startActivity(JobsListActivity.newIntent(activity, item))
                    progressTask.finish(null)
                }
            }
            true
        } as MyFastItemAdapter<IItem<*, *>>
        // Stable ids require every item to have an identifier, such as the hashed header titles
        // set in rebuildAdapter.
        adapter.setHasStableIds(true)
        adapter.setItemEventListener(this)
        recyclerView.adapter = adapter
        recyclerView.layoutManager = SnappingLinearLayoutManager(this)

        recyclerView.addItemDecoration(DividerItemDecoration(this, R.color.darkDivider))

        recyclerView.addOnScrollListener(onScrollListener)

        refreshToggle = workorders_swipe_refresh
        refreshToggle.setOnRefreshListener { refreshWorkOrders() }
        refreshToggle.setColorSchemeResources(R.color.darkGreen)

        errorView = workorders_error_view
        errorView.setOnActionButtonPressed { refreshWorkOrders() }

        // Loads the persisted filters into both copies before the fragment is created, so the
        // panel and the first refresh start from the same values.
        savedFilters.setValues(AppSettings.loadWorkOrderFilters(AppSettings.preferences(this)))
        filtersState.setValues(savedFilters.values)
        updateFiltersBadge()

        val transaction = supportFragmentManager.beginTransaction()
        filtersFragment = WorkOrdersFiltersFragment.newInstance(filtersState)
        transaction.add(R.id.workorders_fragment_wrapper, filtersFragment)
        transaction.commit()

        // Devices with a hardware scanner scan in place; others open the camera scanner screen
        // tagged with this list as origin.
        barcodeButton.setOnClickListener {
            if (App.hasHardwareScanner()) {
                HardwareScanner.startScan(this)
            } else {
                val intent = BarcodeScannerActivity.newIntent(this, ScanOrigin.WorkOrdersList.name)
                startActivity(intent)
            }
        }
    }

    /**
     * Puts both copies back to the defaults, persists them, drops the badge without the comparison
     * in updateFiltersBadge, closes the panel, reloads and confirms with a dialog.
     */
    override fun onResetFilters() {
        val map = WorkOrderFilters.defaultValues()
        filtersState.setValues(map)
        savedFilters.setValues(map)
        AppSettings.saveWorkOrderFilters(AppSettings.preferences(this), map)
        filtersBadged = false
        invalidateOptionsMenu()
        forwardUpdateFilters()
        refreshWorkOrders()
        DialogHelper.alertDialog(this,
                getLocalizedString(R.string.filters),
                getLocalizedString(R.string.reset_filter)).show()
    }

    /**
     * Applies the edited values; only when z is true are they also written to preferences,
     * otherwise they last only while this activity holds them.
     */
    override fun onApplyFilters(z: Boolean) {
        savedFilters.setValues(filtersState.values)
        if (z) {
            AppSettings.saveWorkOrderFilters(AppSettings.preferences(this), savedFilters.values)
        }
        forwardUpdateFilters()
        refreshWorkOrders()
    }

    override fun onCloseFilters() {
        super.onCloseFilters()
        forwardUpdateFilters()
    }

    /**
     * Cancels a pending scan lookup so its callback does not run after the activity is gone.
     */
    override fun onDestroy() {
        activeRequest?.cancel()
        super.onDestroy()
    }

    /**
     * The list is reloaded each time the screen returns to the foreground; scan listeners are
     * registered only while resumed and removed in onPause.
     */
    override fun onResume() {
        super.onResume()
        refreshWorkOrders()

        App.addListener(this)
        scanHelper.attach(this)
    }

    override fun onPause() {
        scanHelper.detach()
        super.onPause()
        App.removeListener(this)
    }

    companion object {

        /**
         * Picks the screen for a work order from its current job and returns whether navigation
         * started. A job with access level 1 or more and an assignment fetches a job-specific
         * intent; a job below level 1 shows an access-denied alert and returns false. Otherwise a
         * single job with steps opens StepsActivity and anything else opens JobsListActivity. For
         * example, a current job at level 0 stops at the alert, while no current job and one job
         * with steps goes to the steps screen. completion is called once on each path.
         */
        fun navigateToWorkOrder(
                activity: AppCompatActivity,
                workOrder: WorkOrder,
                track: Boolean = true,
                completion: (networkError: ApiError?) -> Unit
        ): Boolean {

            val job = ActivityUtils.currentJob(workOrder.jobs)
            val assignment = job?.type

            // A job with sufficient access but no assignment type does not stop here; it falls
            // through to the steps or jobs-list choice below.
            if (job != null && assignment != null && job.access.level >= 1) {
                val request = fetchJobIntent(activity, assignment, JobStatus.from(job.statusCode)) { intent, networkError ->
                    if (intent != null && networkError == null) {
                        activity.startActivity(intent)
                    }

                    completion(networkError)
                }

                // Callers that track progress some other way pass false so the request is not
                // tracked twice.
                if (track) {
                    ActivityUtils.trackRequest(activity, request)
                }

                return true
            }

            if (job != null && job.access.level < 1) {

                DialogHelper.alertDialog(activity, JobMessages.accessDeniedTitle(),
                        job.access.message + formatNumberWithRounding(ActivityUtils, workOrder.number)).show()

                completion(null)
                return false
            }

            val singleStep = workOrder.jobs.firstOrNull()
            val intent = if (workOrder.jobs.size == 1 && singleStep != null && singleStep.hasSteps) {
                StepsActivity.newIntent(activity, workOrder, singleStep, true)
            } else {
                JobsListActivity.newIntent(activity, workOrder)
            }

            activity.startActivity(intent)
            completion(null)

            return true
        }

        /**
         * Fetches the process or receival behind a job and builds the intent for it; the returned
         * request lets callers track or cancel it. The callback gets a null intent when the item
         * is missing, cannot be opened, or the context is finishing, with (null, null) in that
         * last case.
         */
        fun fetchJobIntent(context: Activity, type: Job.JobAssignment, status: JobStatus,
                           callback: (intent: Intent?, networkError: ApiError?) -> Unit): CancellableRequest {
            val weakRef = WeakReference(context)
            return when (type) {
                is Job.JobAssignment.Process -> AssignRequests.getFruitProcess(type.id) { process, networkError ->
                    var intent: Intent? = null
                    if (process != null) {
                        val activity = weakRef.get()
                        if (activity == null || activity.isFinishing) {
                            callback(null, null)
                            return@getFruitProcess
                        }
                        // A process with no parcels opens only when planned extraction is enabled;
                        // otherwise an alert is shown and the callback still runs with a null
                        // intent.
                        if (process.parcels.isEmpty() && !UserSession.isFeatureEnabled(Settings.Feature.PLANNED_EXTRACTION)) {
                            DialogHelper.alertDialog(activity, getLocalizedString(R.string.no_fruit),
                                    getLocalizedString(R.string.no_parcel_job_error)).show()
                        } else {
                            // Marks the process as opened from a work order, and a job that has
                            // not started yet asks the process screen to close automatically.
                            process.origin = Origin.WorkOrder
                            intent = NewFruitProcessActivity.newIntent(activity, process,
                                    closeAutomatically = status == JobStatus.NotStarted)
                        }
                    }
                    callback(intent, networkError)
                }

                is Job.JobAssignment.Receival -> AssignRequests.getFruitReceival(type.id) { receival, networkError ->
                    var intent: Intent? = null
                    if (receival != null) {
                        val activity = weakRef.get()
                        if (activity == null || activity.isFinishing) {
                            callback(null, null)
                            return@getFruitReceival
                        }
                        // The session setting selects the newer receival screen, which receives -1
                        // for a missing id and an empty name for a missing name.
                        intent = if (UserSession.usesNewFruitReceival()) {
                            NewFruitReceivalActivity.newIntent(activity, receival.id ?: -1,
                                    receival.name ?: "",
                                    receival.owner.id, receival,
                                    Origin.WorkOrder.name)
                        } else {
                            FruitReceivalActivity.newIntent(activity, receival)
                        }
                    }
                    callback(intent, networkError)
                }
            }
        }
    }
}
