/*
 * Shows the server's work orders grouped under relative-date headers and turns barcode scans into
 * lookups that open the matching screen. Work orders are reloaded on every resume and after each
 * filter change; loadWorkOrders passes the result to onWorkOrdersLoaded, which builds
 * DateSections, and rebuildSections writes headers and rows into the adapter. A scan enters
 * through register, which closes the canNavigate gate and hands the code to a
 * BarcodeResultHandler; that handler calls one of the on…Code methods, which start a request and
 * reopen the gate when a screen opens or through the callback given to the error dialog. Filters
 * live in filterState, are edited in a slide-in fragment tagged "filtersFragment", and are saved
 * through PrefsStore on request. Every async callback holds the activity weakly and drops its
 * result once the activity is gone or finishing.
 */
package com.ixrozo.norvano.ui.workOrder

import app.main.TabHostActivity
import app.ui.binding.WorkOrderListBinding
import app.features.ServerFeatures
import bridenia.LabAnalysisTicket
import app.model2.BaseStatus
import app.model2.ContentSource
import app.model2.DeferredResult
import app.model2.JobModel
import app.model2.ProductBatch
import app.model2.VineyardBlock
import network.RequestHandle
import sections.DateSection
import workorder.WorkOrderFilters
import workorder.WorkOrderList
import workorder.WorkOrderModel
import workorder.WorkOrderStatus

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View

import androidx.activity.OnBackPressedCallback
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.mikepenz.fastadapter.GenericItem
import com.mikepenz.fastadapter.IAdapter

import com.ixrozo.norvano.App
import com.ixrozo.norvano.ApiClient
import com.ixrozo.norvano.AppError
import com.ixrozo.norvano.BarcodeResultHandler
import com.ixrozo.norvano.BarcodeNameResolver
import com.ixrozo.norvano.BitmapUtils
import com.ixrozo.norvano.DialogHelper
import com.ixrozo.norvano.DividerDecoration
import com.ixrozo.norvano.MyFastItemAdapter
import com.ixrozo.norvano.Navigator
import com.ixrozo.norvano.PrefsStore
import com.ixrozo.norvano.R
import com.ixrozo.norvano.RecyclerItemListener
import com.ixrozo.norvano.ScannerController
import com.ixrozo.norvano.SessionManager
import com.ixrozo.norvano.SnappingLinearLayoutManager
import com.ixrozo.norvano.SpotlightActivity
import com.ixrozo.norvano.formatRelativeDate
import com.ixrozo.norvano.getLocalizedString
import com.ixrozo.norvano.tintIcon
import com.ixrozo.norvano.activity.BarcodeScannerActivity
import com.ixrozo.norvano.activity.BlockActivity
import com.ixrozo.norvano.activity.FruitReceivalActivity
import com.ixrozo.norvano.activity.LabAnalysisActivity
import com.ixrozo.norvano.activity.NewFruitProcessActivity
import com.ixrozo.norvano.activity.NewFruitReceivalActivity
import com.ixrozo.norvano.activity.ProductActivity
import com.ixrozo.norvano.activity.StockActivity
import com.ixrozo.norvano.fragments.Header
import com.ixrozo.norvano.showFadingOverlay
import com.ixrozo.norvano.showFadingOverlayWithCallback
import com.ixrozo.norvano.addMenuItemWithIcon
import com.ixrozo.norvano.ui.workOrder.jobList.JobsListActivity

import java.lang.ref.WeakReference

import org.json.JSONObject
import com.ixrozo.norvano.ViewEffectsUtils

class WorkOrdersListActivity : SpotlightActivity(), RecyclerItemListener, WorkOrderFilterFragment.WorkOrderFilterListener, Navigator,
    BarcodeResultHandler.Listener {

    /**
     * Inflated lazily on first access, which is the setContentView call in onCreate.
     */
    private val binding: WorkOrderListBinding by lazy { WorkOrderListBinding.inflate(layoutInflater) }

    /**
     * Assigned in onCreate; holds the header items and work-order rows together, so positions
     * count headers too.
     */
    private lateinit var listAdapter: MyFastItemAdapter<GenericItem>
    private lateinit var filtersFragment: WorkOrderFilterFragment
    /**
     * Picks the active or plain filter icon in onCreateOptionsMenu; recomputed by
     * updateFilterIndicator.
     */
    private var filtersActive = false

    /**
     * Handle of the latest stored scan lookup; cancelled before a new one starts and in onDestroy,
     * so at most one of these lookups runs at a time.
     */
    private var pendingLookup: RequestHandle? = null

    /**
     * Kept in order of first appearance of each date label; filled by onWorkOrdersLoaded.
     */
    private var sections = mutableListOf<DateSection>()
    /**
     * Last loaded work orders, including undated ones; its size is what getItemCount2 reports.
     */
    private var items = listOf<WorkOrderModel>()
    /**
     * Single mutable instance: changed in place by copyFrom, passed to the filter fragments and
     * sent with every listWorkorders request.
     */
    private var filterState = WorkOrderFilters(
        WorkOrderFilters.load().filters
    )

    /**
     * Tracks the FAB state so hide and show are called only on a change.
     */
    private var fabVisible = true
    /**
     * Scan gate: register ignores codes while false; each lookup sets it back to true when it
     * opens a screen, and passes a callback that sets it to true to its error dialog.
     */
    private var canNavigate = true
    private val barcodeScanner = BarcodeResultHandler()

    private var loadedPage = WorkOrderList(JSONObject())

    companion object {
        // Fetches a job's details and builds the intent for its detail screen, reporting through
        // callback(intent, error). The callback gets (null, null) when the activity is gone, and a
        // null intent with the request's error when nothing was fetched or a dialog was shown
        // instead. The returned handle comes from whichever ApiClient call the job type selects.
        fun createDetailIntentFor(
            context: Activity,
            type: JobModel.Type,
            status: WorkOrderStatus,
            callback: (Intent?, AppError?) -> Unit
        ): RequestHandle? {
            // The request outlives this call, so the activity is held weakly and checked again
            // when the response arrives.
            val weakContext = WeakReference(context)
            return when (type) {
                is JobModel.Type.FruitProcess -> {
                    ApiClient.getAtPathIfPresent(type.endpoint) { resource, error ->
                        var intent: Intent? = null
                        if (resource != null) {
                            val context = weakContext.get()
                            // A closed or finishing activity must not start screens or show
                            // dialogs, so the result is dropped.
                            if (context == null || context.isFinishing) {
                                callback(null, null)
                                return@getAtPathIfPresent
                            } else if (resource.parcels.isEmpty() &&
                                !SessionManager.supports(ServerFeatures.FeatureKey.PLANNED_EXTRACTION)
                            ) {
                                // Reached when the process has no parcels and the server lacks
                                // PLANNED_EXTRACTION; intent stays null, so the caller opens
                                // nothing.
                                DialogHelper.infoDialog(
                                    context,
                                    ViewEffectsUtils.getLocalizedString(R.string.no_parcels_title),
                                    ViewEffectsUtils.getLocalizedString(R.string.no_parcels_error)
                                ).show()
                            } else {
                                // The resource is switched to WorkOrder mode before it is passed
                                // on; the instructions are shown first only when the order is
                                // NotStarted.
                                intent = NewFruitProcessActivity.createIntent(
                                    context,
                                    resource.also { it.operationMode = BaseStatus.WorkOrder },
                                    startWithInstructions = status == WorkOrderStatus.NotStarted
                                )
                            }
                        }
                        // Also reached when resource is null, in which case error carries the
                        // reason.
                        callback(intent, error)
                    }
                }

                is JobModel.Type.FruitReceival -> {
                    ApiClient.getDetailsAt(type.endpoint) { detail, error ->
                        var intent: Intent? = null
                        if (detail != null) {
                            val context = weakContext.get()
                            if (context == null || context.isFinishing) {
                                callback(null, null)
                                return@getDetailsAt
                            } else {
                                // In bin mode a missing blockId becomes -1 and a missing block
                                // name becomes an empty string before the intake screen is built.
                                intent = if (SessionManager.hasFruitIntakeBinMode()) {
                                    NewFruitReceivalActivity.createIntent(
                                        context,
                                        detail.blockId ?: -1,
                                        detail.blockName.orEmpty(),
                                        detail.mode.value,
                                        detail,
                                        "WorkOrder"
                                    )
                                } else {
                                    FruitReceivalActivity.newInstance(context, detail)
                                }
                            }
                        }
                        callback(intent, error)
                    }
                }
            }
        }
    }

    private fun updateFilterIndicator() {
        filtersActive = filterState.hasCustomFilters()
        invalidateOptionsMenu()
    }

    /**
     * Clears the adapter and writes each section as one Header followed by its rows. For sections
     * X with two orders and Y with one, the adapter ends up with five entries: header X, two rows,
     * header Y, one row. Header ids come from the label's hash, since the adapter uses stable ids.
     */
    private fun rebuildSections() {
        listAdapter.clearItems()
        sections.forEach { section ->
            listAdapter.addItem(
                Header(
                    section.getHeader(),
                    null,
                    14f,
                    7
                ).apply { identifier = section.getHeader().hashCode().toLong() }
            )
            listAdapter.addItems(section.getItems().toList())
        }
    }

    /**
     * A null error only clears the error view; a non-null error also empties the list so stale
     * rows are not shown under it.
     */
    private fun showLoadError(error: AppError?) {
        binding.errorView.error = error
        if (error != null) listAdapter.clearItems()
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    private fun onWorkOrdersLoaded(result: WorkOrderList) {
        items = result.items
        // Rows set here are cleared and replaced by rebuildSections below.
        listAdapter.setItems(result.items)
        loadedPage = result
        sections.clear()
        // The map finds a section by label while sections keeps the order of first appearance.
        // Orders dated A (label X), B (label Y) and C (label X) give X[A, C] then Y[B].
        val map = linkedMapOf<String, DateSection>()
        loadedPage.items.forEach { item ->
            // A work order without a scheduled date is left out of the sections
            val scheduledDate = item.scheduledDate ?: return@forEach
            val relativeDate = ViewEffectsUtils.formatRelativeDate(scheduledDate)
            map.getOrPut(relativeDate) {
                DateSection(relativeDate).also { section -> sections.add(section) }
            }.addItem(item)
        }
        rebuildSections()
        binding.errorView.error = null
        // Fades the list to full opacity over 250 ms.
        binding.list.animate().alpha(1.0f).setDuration(250).start()
    }

    /**
     * A resolved serial-number scan reopens the scan gate before leaving for the jobs list.
     */
    private fun onWorkOrderResolved(item: WorkOrderModel) {
        canNavigate = true
        openJobsList(item)
    }

    private fun openBlockActivity(block: VineyardBlock) {
        canNavigate = true
        startActivity(BlockActivity.getIntent(this, block))
    }

    /**
     * Removes only the tagged slide-in panel and returns it, or returns null and does nothing when
     * the panel is not shown.
     */
    private fun removeFiltersFragment(): Fragment? {
        return supportFragmentManager.findFragmentByTag("filtersFragment")?.apply {
            supportFragmentManager.beginTransaction().setCustomAnimations(
                R.anim.slide_in_left,
                R.anim.slide_out_right
            ).remove(this).commit()
        }
    }

    /**
     * Moves under 2 px are ignored as jitter. dy = 5 hides a visible FAB; dy = -3 shows a hidden
     * one; dy = 0 shows it only when the list cannot scroll further down, as at the bottom.
     */
    private fun updateFabForScroll(dy: Int) {
        if (dy > 2 && fabVisible) {
            binding.fab.hide()
            fabVisible = false
        } else if ((dy < -2 || !binding.list.canScrollVertically(1)) && !fabVisible) {
            binding.fab.show()
            fabVisible = true
        }
    }

    private fun toggleFilters() {
        if (supportFragmentManager.findFragmentByTag("filtersFragment") == null) {
            showFiltersFragment()
        } else {
            removeFiltersFragment()
        }
    }

    private fun openLabAnalysis(item: LabAnalysisTicket) {
        canNavigate = true
        startActivity(
            LabAnalysisActivity.createIntent(
                this,
                item
            )
        )
    }

    /**
     * The gate is closed before dispatch, so a second scan arriving while a lookup runs is
     * ignored; codes with no resolved type never close the gate.
     */
    override fun register(
        newBarcode: String,
        barcodeType: BarcodeNameResolver?
    ) {
        if (canNavigate && barcodeType != null) {
            canNavigate = false
            barcodeScanner.onBarcodeScanned(newBarcode, barcodeType, ContentSource.WorkOrdersList)
        }
    }

    private fun openJobsList(item: WorkOrderModel) {
        startActivity(JobsListActivity.newIntent(this, item))
    }

    /**
     * Only work-order rows react; headers do nothing. A fresh copy of the order is fetched under
     * an overlay; if that fails, the jobs list opens with the row's own data instead. The overlay
     * is released through the deferred result.
     */
    private fun handleItemLongClick(
        view: View?,
        adapterPosition: IAdapter<GenericItem>,
        item: GenericItem?,
        internalPosition: Int
    ): Boolean {
        if (item is WorkOrderModel) {
            val weakContext = WeakReference(this)
            val deferred = DeferredResult()
            showFadingOverlayWithCallback(deferred)
            ApiClient.getWorkorderAt(item.endPointUrl) { result, e ->
                val context = weakContext.get()
                if (context != null && !context.isFinishing) {
                    if (result != null && e == null) {
                        openJobsList(result)
                    } else {
                        context.startActivity(
                            JobsListActivity.newIntent(
                                context,
                                item
                            )
                        )
                    }
                }
                // Completed even when the activity is gone, so the overlay is always released.
                deferred.complete(null)
            }
        }

        // Consumes the long press for every item, headers included.
        return true
    }

    private fun onRefreshTriggered() = loadWorkOrders()

    /**
     * Enterprise devices go through the hardware scanner prompt; other devices open the camera
     * scanner, tagged with this list as the source.
     */
    private fun onBarcodeButtonClick(view: View?) {
        if (App.isEnterpriseDevice()) {
            ScannerController.showPromptIfNeeded(this)
        } else {
         startActivity(
                BarcodeScannerActivity.createIntent(this, "WorkOrdersList")
            )
        }
    }

    /**
     * The "filtersFragment" tag is what toggleFilters, removeFiltersFragment and
     * getWorkOrderFragment look it up by.
     */
    private fun showFiltersFragment(): Int{
        return supportFragmentManager.beginTransaction().setCustomAnimations(
                R.anim.slide_in_left,
                R.anim.slide_out_right
            ).add(R.id.filters_fragment_container,
                WorkOrderFilterFragment.create(filterState), "filtersFragment").commit()
    }

    /**
     * Cancels a stored scan lookup that is still running so its result is not delivered to a
     * destroyed screen.
     */
    override fun onDestroy() {
        pendingLookup?.cancel()
        super.onDestroy()
    }

    private fun openProduct(item: ProductBatch) {
        canNavigate = true
        val intent = Intent(this, ProductActivity::class.java)
        intent.putExtra("Product", item)
        startActivity(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        setupToolbar()

        binding.fab.setImageResource(BitmapUtils.scanIconRes())
        supportActionBar?.title = ViewEffectsUtils.getLocalizedString(R.string.work_orders)

        listAdapter = MyFastItemAdapter<GenericItem>().withOnLongClickListener { view, position, item, internalPosition ->
            handleItemLongClick(view, position, item, internalPosition)
        } as MyFastItemAdapter<GenericItem>
        // Stable ids depend on every item having a distinct identifier, which is why headers get
        // one in rebuildSections.
        listAdapter.setHasStableIds(true)
        listAdapter.setListener(this)
        binding.list.adapter = listAdapter
        binding.list.layoutManager = SnappingLinearLayoutManager(this)
        binding.list.addItemDecoration(
            DividerDecoration(
                this,
                R.color.divider
            )
        )

        binding.list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                updateFabForScroll(dy)
            }
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                when (newState) {
                    // Dragging the list closes the filter panel; when a fling starts settling, the
                    // FAB is re-checked with dy = 0 so it comes back at the bottom.
                    RecyclerView.SCROLL_STATE_DRAGGING -> removeFiltersFragment()
                    RecyclerView.SCROLL_STATE_SETTLING -> updateFabForScroll(0)
                }
            }
        })

        binding.refreshLayout.setOnRefreshListener { onRefreshTriggered() }
        binding.refreshLayout.setColorSchemeResources(R.color.primary)
        binding.errorView.onActionButtonPressed = { loadWorkOrders() }

        updateFilterIndicator()

        // This fragment is added untagged into fragment_container, so getWorkOrderFragment and
        // removeFiltersFragment never find it; they act only on the tagged panel.
        supportFragmentManager.beginTransaction()
            .add(
                R.id.fragment_container,
                WorkOrderFilterFragment.create(filterState).also { filtersFragment = it })
            .commit()

        binding.fab.setOnClickListener { onBarcodeButtonClick(it) }

        // Back presses go through handleBackNavigation so a live-search fragment is closed before
        // the activity.
        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    handleBackNavigation()
                }
            }
        )
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menu.addMenuItemWithIcon(
            id = R.id.filters,
            titleRes = R.string.item_filter,
            iconRes = if (filtersActive) R.drawable.ic_filter_list_active_24dp else R.drawable.ic_filter_list_white_24dp
        )
        // The filter item is the only item added here, so it sits at index 0.
        menu.getItem(0).let {
            tintIcon(this, it, ContextCompat.getColor(this, R.color.menu_icon_tint))
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == R.id.filters) {
            toggleFilters(); true
        } else super.onOptionsItemSelected(item)
    }

    /**
     * Here this only closes the filter panel; the list is not scrolled.
     */
    override fun scrollToTop() {
        removeFiltersFragment()
    }

    /**
     * Confirming the dialog reopens the scan gate.
     */
    override fun showMessage(title: String, prompt: String) {
        DialogHelper.confirmDialog(this, title, prompt) { canNavigate = true }.show()
    }

    /**
     * Reloads on every return to the screen and registers for scan results; onPause undoes the
     * registration, so scans are ignored in the background.
     */
    override fun onResume() {
        super.onResume()
        loadWorkOrders()
        App.addListener(this)
        barcodeScanner.setListener(this)
    }

    override fun onPause() {
        barcodeScanner.clearListener()
        super.onPause()
        App.removeListener(this)
    }

    /**
     * The pull-to-refresh spinner is stopped at once and the fading overlay tied to the request
     * shows progress instead. A successful response with count 0 is treated as NoDataError, which
     * also empties the list.
     */
    private fun loadWorkOrders() {
        val weakContext = WeakReference(this)
        binding.refreshLayout.isRefreshing = false
        val requestHandle = ApiClient.listWorkorders(filterState) { result, e ->
            val context = weakContext.get()
            if (context == null || context.isFinishing) return@listWorkorders
            if (result != null && e == null) {
                if (result.count > 0) {
                    context.onWorkOrdersLoaded(result)
                } else {
                    context.showLoadError(AppError.NoDataError())
                }
            } else {
                context.showLoadError(e)
            }
        }
        showFadingOverlay(requestHandle)
    }
    override fun reload() {
        supportActionBar?.title = ViewEffectsUtils.getLocalizedString(R.string.work_orders)
    }

    /**
     * The scanned quantity is sent to getBlockTab; when the lookup fails without an error,
     * OfflineError is shown together with the displayed name.
     */
    override fun onQuantityCode(quantity: Int, displayedName: String) {
        pendingLookup?.cancel()
        val weakContext = WeakReference(this)
        pendingLookup = showFadingOverlay(
            ApiClient.getBlockTab(quantity
            ) { blockDetail, error ->
                val context = weakContext.get()
                if (context == null || context.isFinishing) return@getBlockTab
                if (blockDetail != null && error == null) {
                    context.openBlockActivity(blockDetail)
                } else {
                    DialogHelper.showScanErrorAlt(
                        context, error ?: AppError.OfflineError(), displayedName, { canNavigate = true }
                    )
                }
            }
        )
    }

    /**
     * Only a null work order counts as a failure here; any returned order opens its jobs list.
     */
    override fun onSerialNumber(barcode: String) {
        pendingLookup?.cancel()
        val weakContext = WeakReference(this)
        pendingLookup = showFadingOverlay(
            ApiClient.getWorkorderByBarcode(
                barcode
            ) { workOrder, error ->
                val context = weakContext.get()
                if (context == null || context.isFinishing) return@getWorkorderByBarcode
                if (workOrder != null) {
                    context.onWorkOrderResolved(workOrder)
                } else {
                    DialogHelper.showScanErrorShort(
                        context, error ?: AppError.OfflineError(), barcode, { canNavigate = true }
                    )
                }
            }
        )
    }

    /**
     * Only a LabAnalysisTicket result opens a screen; anything else shows the scan error, with
     * OfflineError when no error was given.
     */
    override fun onLotNumber(barcode: String) {
        pendingLookup?.cancel()
        val weakContext = WeakReference(this)
        pendingLookup = showFadingOverlay(
            ApiClient.getLabRequest(
                barcode
            ) { external, error ->
                val context = weakContext.get()
                if (context == null || context.isFinishing) return@getLabRequest
                if (external is LabAnalysisTicket) {
                    context.openLabAnalysis(external)
                } else {
                    DialogHelper.showScanError(
                        context, error ?: AppError.OfflineError(), barcode, { canNavigate = true }
                    )
                }
            }
        )
    }

    /**
     * Counts every loaded order, including undated ones that get no row.
     */
    override fun getItemCount2(): Int = items.size

    /** A tap on a row (reported by the list's adapter) opens it as a long press does. */
    override fun onItemSelected(position: Int) {
        listAdapter.getItem(position)?.let { handleItemLongClick(null, listAdapter.itemAdapter, it, position) }
    }

    /**
     * A found product opens ProductActivity; otherwise the scan error is shown and the gate is
     * reopened through its callback.
     */
    override fun onDefaultCode(barcode: String) {
        pendingLookup?.cancel()
        val weakContext = WeakReference(this)
        pendingLookup = showFadingOverlay(
            ApiClient.searchProductByBarcode(
                barcode
            ) { product, error ->
                val context = weakContext.get()
                if (context == null || context.isFinishing) return@searchProductByBarcode
                if (product != null) {
                    context.openProduct(product)
                } else {
                    DialogHelper.showScanErrorBasic(
                        context,
                        error ?: AppError.OfflineError(), barcode, { canNavigate = true }
                    )
                }
            }
        )
    }

    /**
     * Unlike the other lookups, the handle is not kept in pendingLookup. On success the gate is
     * reopened and the stock screen opens with TabHostActivity's default header and tint.
     */
    override fun onPrefixedCode(barcode: String, displayedName: String) {
        val weakContext = WeakReference(this)
        showFadingOverlay(
            ApiClient.getStock(
                barcode
            ) { result, error ->
                val context = weakContext.get()
                if (context == null || context.isFinishing) return@getStock

                if (result != null && error == null) {
                    canNavigate = true
                    val config = StockActivity.Config(
                        TabHostActivity.defaultHeaderConfig(),
                        TabHostActivity.defaultTintColor,
                        result
                    )
                    context.startActivity(
                        StockActivity.newIntent(context, config)
                    )
                } else {
                    DialogHelper.showScanErrorLast(
                        context,
                        error ?: AppError.OfflineError(), displayedName, { canNavigate = true }
                    )
                }
            }
        )
    }

    /**
     * Copies the edits from the tagged panel if it is open, saves them to preferences only when
     * remember is checked, then closes the panel, refreshes the filter icon and reloads with the
     * new filters.
     */
    override fun setRememberChecked(checked: Boolean) {
        getWorkOrderFragment()?.let { filterState.copyFrom(it.getFilters()) }
        if (checked) {
            PrefsStore.setWorkOrderFilters(
                PrefsStore.getPreferences(this), filterState.toJson()
            )
        }

        invalidateOptionsMenu()
        removeFiltersFragment()
        updateFilterIndicator()
        loadWorkOrders()
    }

    /**
     * Back handling is done here, so false is returned.
     */
    override fun onSupportNavigateUp(): Boolean {
        handleBackNavigation()
        return false
    }

    override fun getWorkOrderFragment(): WorkOrderFilterFragment? {

        return supportFragmentManager.findFragmentByTag("filtersFragment") as? WorkOrderFilterFragment
    }

    /**
     * The stored filters are set to null before WorkOrderFilters.load() refills filterState, then
     * the list reloads and a dialog reports the reset.
     */
    override fun clearFilters() {
        val preferences = PrefsStore.getPreferences(this)
        PrefsStore.setWorkOrderFilters(preferences, null)
        filterState.copyFrom(WorkOrderFilters.load())
        invalidateOptionsMenu()
        removeFiltersFragment()
        updateFilterIndicator()
        loadWorkOrders()

        DialogHelper.infoDialog(
            this,
            ViewEffectsUtils.getLocalizedString(R.string.filters_reset),
            ViewEffectsUtils.getLocalizedString(R.string.work_order_filters_default)
        ).show()
    }

    /**
     * An open live-search fragment is popped first; otherwise the activity finishes.
     */
    private fun handleBackNavigation() {
        val fragment = getWorkOrderFragment()
        fragment?.isEditorShowing()
        if (supportFragmentManager.findFragmentByTag("FieldInputLiveSearchFragmentTag") != null) {
            supportFragmentManager.popBackStack()
        } else {
            finish()
        }
    }

    /**
     * Returns the content layout of the inflated binding.
     */
    override fun getContainer(): ConstraintLayout {
        return binding.content
    }
}
