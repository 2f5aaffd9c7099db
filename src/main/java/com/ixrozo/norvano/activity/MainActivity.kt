package com.ixrozo.norvano.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.GravityCompat
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import kotlinx.coroutines.launch
import app.data.ErrorDialogs
import app.features.ServerFeatures
import app.model2.FieldTypeItem
import app.model2.QuickSearchResults
import app.ui.QrLinkHandler
import usecases.GetVesselDataUseCase
import app.ui.binding.MainScreenBinding3
import com.ixrozo.norvano.ApiClient
import com.ixrozo.norvano.AppError
import com.ixrozo.norvano.InsightCardView
import com.ixrozo.norvano.PrefsStore
import com.ixrozo.norvano.R
import com.ixrozo.norvano.RecyclerItemListener
import com.ixrozo.norvano.SessionManager
import com.ixrozo.norvano.SplashScreen
import com.ixrozo.norvano.fragments.ServerConnectionFragment
import com.ixrozo.norvano.fragments.SubmitFragmentListener
import androidx.appcompat.app.ActionBar
import androidx.fragment.app.FragmentManager
import com.ixrozo.norvano.getCompanyName
import com.ixrozo.norvano.getDisplayName
import com.ixrozo.norvano.hasAuthToken
import com.ixrozo.norvano.isBookingInsightSupported
import app.main.TabHostActivity
import app.model2.Booking
import app.model2.ContentSource
import app.model2.DeferredResult
import app.model2.ExtractionDetailsProcess2
import app.model2.FieldConfig
import app.model2.ProductBatch
import app.model2.VineyardBlock
import app.pager.SearchResultsAdapter
import app.stock.Stock
import app.stock.StockRepository
import bridenia.LabAnalysisTicket
import com.ixrozo.norvano.App
import com.ixrozo.norvano.BarcodeFoundView
import com.ixrozo.norvano.BarcodeNameResolver
import com.ixrozo.norvano.BarcodeResultHandler
import com.ixrozo.norvano.DialogHelper
import com.ixrozo.norvano.Navigator
import com.ixrozo.norvano.ui.workOrder.jobList.JobsListActivity
import com.ixrozo.norvano.ui.workOrder.WorkOrdersListActivity
import com.ixrozo.norvano.ui.vessel.VesselActivity
import com.ixrozo.norvano.ScannerController
import app.result.ApiResult2
import featureflags.FeatureFlag
import kotlin.jvm.internal.Ref
import workorder.WorkOrderModel
import domain.WorkOrderRepository
import featureflags.FeatureFlagRepository
import network.RequestHandle
import java.lang.ref.WeakReference

/**
 * The home screen: the work-order and booking counts, the quick search and the results it opens,
 * scans from the device scanner opening the record they name, add wine and add block, and the
 * drawer with sign out and reset. The session is loaded behind the lock screen on every start; a
 * session the server rejects goes back through the launcher to sign-in.
 */
class MainActivity : MainActivityBase(), RecyclerItemListener, Navigator, BarcodeResultHandler.Listener, SubmitFragmentListener {

    lateinit var featureFlagRepository: FeatureFlagRepository
    lateinit var workOrderRepository: WorkOrderRepository
    @JvmField var stockRepository: StockRepository? = null
    @JvmField var getVesselDataUseCase: GetVesselDataUseCase? = null

    val binding by lazy { MainScreenBinding3.inflate(layoutInflater) }

    val workOrdersInsightData = FieldTypeItem(FieldTypeItem.FieldType.WorkOrders)
    val bookingsInsight = FieldTypeItem(FieldTypeItem.FieldType.Harvest)
    val workOrdersInsightCard: InsightCardView get() = binding.insightBinding.cardOne
    val bookingsInsightCard: InsightCardView get() = binding.insightBinding.cardTwo

    var isLoading = false
    var isVesselModeActive = false
    var canShowInsights = false
    val isBookingsInsightAllowed: Boolean get() = PrefsStore.getPreferences(this).isBookingInsightSupported()
    val isAddWineVisible: Boolean get() = SessionManager.supports(ServerFeatures.FeatureKey.LIVE_OPERATION_WINE_LOADUP)

    val lockScreenFragment: ServerConnectionFragment?
        get() = supportFragmentManager.findFragmentByTag("LOCK_SCREEN_FRAGMENT") as? ServerConnectionFragment

    // Quick search: the query in flight, the results shown and the page being fetched.
    var searchQuery: String? = null
    var searchCall: RequestHandle? = null
    var pageQuery: String? = null
    var pagedResults: QuickSearchResults? = null
    var loadingPageIndex = -1
    var lastPageSize = -1
    var lastSearchTime = 0L
    /** The kinds of result the search lists: those that onItemSelected opens. */
    private val searchTypes = listOf(ExtractionDetailsProcess2.ResourceType.Wine, ExtractionDetailsProcess2.ResourceType.Vessel,
        ExtractionDetailsProcess2.ResourceType.Block, ExtractionDetailsProcess2.ResourceType.Stock).map { it.value }
    private val searchAdapter by lazy { SearchResultsAdapter(this, null).also { it.listenerRef = WeakReference(this) } }

    // Scans: the lookup in flight and the view that shows the scanned code meanwhile.
    var barcodeLookup: DeferredResult? = null
    var activeScanJob: DeferredResult? = null
    var barcodeView: BarcodeFoundView? = null
    val barcodeFoundView: BarcodeFoundView? get() = barcodeView
    private var scanEnabled = true
    private var resumed = false
    private val barcodeHandler = BarcodeResultHandler()

    /** The mode the add-block form opens in from here. */
    val addBlockSource = FieldConfig(FieldConfig.AddAnotherMode.Always, FieldConfig.OakFieldType.LiveSearch, FieldConfig.QrCodeMode.NonQRCodeMode)

    val stockClickHandler: (Stock) -> Unit = { stock ->
        barcodeView?.animateHide { setScanEnabled(true) }
        startActivity(StockActivity.newIntent(this, StockActivity.Config(TabHostActivity.defaultHeaderConfig(), TabHostActivity.defaultTintColor, stock)))
    }
    val blockClickHandler: (VineyardBlock) -> Unit = { block ->
        barcodeView?.animateHide { setScanEnabled(true) }
        startActivity(BlockActivity.getIntent(this, block))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A session the server rejected, or none at all, goes back through the launcher to sign-in
        // with the server's message.
        if (intent.getBooleanExtra("serverInvalidation", false) || !PrefsStore.getPreferences(this).hasAuthToken()) {
            startActivity(Intent(this, SplashScreen::class.java).putExtras(intent))
            finish()
            return
        }
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        ApiClient.restoreSession()
        barcodeHandler.setListener(this)

        with(binding.insightBinding) {
            itemList.layoutManager = LinearLayoutManager(this@MainActivity)
            itemList.adapter = searchAdapter
            searchInput.doAfterTextChanged { text -> search(text?.toString().orEmpty()) }
            cardTwo.visibility = if (isBookingsInsightAllowed) View.VISIBLE else View.GONE
            cardOne.setOnClickListener { startActivity(Intent(this@MainActivity, WorkOrdersListActivity::class.java)) }
            cardTwo.setOnClickListener { startActivity(HarvestCalendarActivity.createIntent(this@MainActivity)) }
            addButton.visibility = View.GONE
            addButton.setOnClickListener { addWine() }
        }
        binding.rightIcon.setOnClickListener { addBlock() }
        binding.menuButton.setOnClickListener { binding.drawerLayout.openDrawer(GravityCompat.START) }

        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(binding.panelSeven.id, ServerConnectionFragment.newInstance(), "LOCK_SCREEN_FRAGMENT")
                .commitNow()
        } else if (lockScreenFragment == null) {
            reloadState()
        }
        // The lock screen starts the session load (onFilesSubmitted), and again on its retry.
        // The work orders saved on the device for offline use are counted as they change.
        lifecycleScope.launch { WorkOrderCountCollector(this@MainActivity).invoke(this) }
        intent.data?.let { QrLinkHandler().handleUri(it, this) }
    }

    /** A QR / universal link opened while the main screen runs. */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        intent.data?.let { QrLinkHandler().handleUri(it, this) }
    }

    override fun onResume() {
        super.onResume()
        resumed = true
        App.addListener(this)
        refreshState()
    }

    override fun onPause() {
        super.onPause()
        resumed = false
        App.removeListener(this)
    }

    // ---- session -------------------------------------------------------------------------------

    override fun onFilesSubmitted(files: Set<*>) {
        reloadState()
    }

    /** Loads the session from the server again: on success the main content, counts and drawer are set up afresh. */
    fun reloadState() {
        ApiClient.fetchCurrentSession(SessionLoadCallback(WeakReference(this)))
    }

    /** Once the session is shown, refreshes it when it is due; a new session brings fresh counts. */
    fun refreshState() {
        if (canShowInsights) SessionManager.refresh(false, LoadingCallback(WeakReference(this), this))
    }

    override fun provideActionBar(): ActionBar? = supportActionBar

    override fun provideFragmentManager(): FragmentManager = supportFragmentManager

    fun onSessionStarted() {
        canShowInsights = true
        binding.primaryText.text = PrefsStore.getPreferences(this).getCompanyName()
        binding.secondaryText.text = PrefsStore.getPreferences(this).getDisplayName()
    }

    /** The drawer: who is signed in, sign out and reset app data. */
    fun setupNavigation() {
        binding.headerText.text = PrefsStore.getPreferences(this).getDisplayName()
        with(binding.navigationView.menu) {
            clear()
            add(R.string.sign_out).setOnMenuItemClickListener { signOut(); true }
            add(R.string.reset_app_data).setOnMenuItemClickListener { PerformResetAction(this@MainActivity).invoke(); true }
        }
    }

    fun resetNavigation() {
        binding.drawerLayout.closeDrawer(GravityCompat.START)
    }

    fun showMainContent() {
        lockScreenFragment?.let { supportFragmentManager.beginTransaction().remove(it).commitNow() }
        binding.insightBinding.addButton.visibility = if (isAddWineVisible) View.VISIBLE else View.GONE
        binding.rightIcon.visibility = if (SessionManager.supports(ServerFeatures.FeatureKey.LIVE_BLOCK_CREATION)) View.VISIBLE else View.GONE
        // The device scanner is switched on as the other screens do it, with its one-time explanation.
        if (App.isEnterpriseDevice()) ScannerController.showPromptIfNeeded(this)
    }

    /** Fresh counts for the cards and an empty search. */
    fun resetContent() {
        clearState()
        resetState()
    }

    fun applyStatus(isDemoMode: Boolean, isLocked: Boolean) {
        binding.badgeIcon.visibility = if (isDemoMode && !isLocked) View.VISIBLE else View.GONE
    }

    fun showError(error: AppError) {
        ErrorDialogs.showError(this, error)
    }

    /** Signs out on the server and on the device, then back to sign-in. */
    fun signOut() {
        ApiClient.clearSession()
        startActivity(Intent(this, SplashScreen::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK))
        finish()
    }

    // ---- insights ------------------------------------------------------------------------------

    fun loadWorkOrdersInsight() {
        ApiClient.countWorkorders(WorkOrdersInsightCallback(WeakReference(this)))
    }

    fun loadBookingsInsight() {
        ApiClient.countBookings(BookingsInsightCallback(WeakReference(this)))
    }

    /** Drops the counts and fetches them again; the bookings answer shows whether the server has the bookings card. */
    fun resetState() {
        workOrdersInsightData.count = null
        bookingsInsight.count = null
        if (!canShowInsights) return
        loadWorkOrdersInsight()
        loadBookingsInsight()
    }

    // ---- quick search --------------------------------------------------------------------------

    private fun search(text: String) {
        synchronized(this) {
            searchCall?.cancel()
            if (text.length < 2) {
                clearState()
                return
            }
            searchQuery = text
            lastSearchTime = System.currentTimeMillis()
            searchCall = ApiClient.quickSearchList(text, typeList = searchTypes, callback = ResponseHandler(WeakReference(this), text))
        }
    }

    /** Empties the search and its results. */
    fun clearState() {
        synchronized(this) {
            searchCall?.cancel()
            searchCall = null
            searchQuery = null
            pageQuery = null
            pagedResults = null
            loadingPageIndex = -1
        }
        searchAdapter.dataSource = null
        searchAdapter.notifyDataSetChanged()
    }

    fun showSearchResults(results: QuickSearchResults?, query: String, error: AppError?) {
        if (error != null) return
        val shown = pagedResults
        if (shown != null && pageQuery == query && results != null && results.firstResult == shown.getEndIndex()) {
            shown.mergeWith(results)
        } else {
            pagedResults = results
            pageQuery = query
        }
        searchAdapter.dataSource = pagedResults
        searchAdapter.notifyDataSetChanged()
    }

    /** Fetches the page that holds the result at index. */
    fun loadPage(index: Int, force: Boolean) {
        val results = pagedResults ?: return
        synchronized(this) {
            if (searchCall != null && !force) return
            loadingPageIndex = index
            searchCall = ApiClient.fetchNextSearch(results, PendingResultHandler(WeakReference(this), this, pageQuery.orEmpty()))
        }
    }

    override fun getItemCount2(): Int = pagedResults?.totalResultCount ?: 0

    override fun onItemViewAttached(position: Int, itemView: View) {
        if (pagedResults?.getItemAt(position) == null) loadPage(position, false)
    }

    /** Opens a search result: a wine's batch, a block, a vessel's wine (an empty vessel's details) or a stock item. */
    override fun onItemSelected(position: Int) {
        val result = pagedResults?.getItemAt(position) ?: return
        val ref = WeakReference(this)
        if (result.isPending && featureFlagRepository.isEnabled(FeatureFlag.EMPTY_VESSELS)) {
            openVessel(result)
            return
        }
        when (result.resourceType()) {
            ExtractionDetailsProcess2.ResourceType.Block -> ApiClient.getBlockFromSearch(result, BlockResultCallback(ref))
            ExtractionDetailsProcess2.ResourceType.Stock -> result.endpoint?.let { endpoint ->
                ApiClient.getStockAtPath(endpoint) { stock, error -> if (stock != null) stockClickHandler(stock) else showError(error ?: AppError.OfflineError()) }
            }
            else -> ApiClient.searchProduct(result, ProductSelectCallback(ref))
        }
    }

    /** An empty vessel has no wine to open: its details are loaded and shown on the vessel screen. */
    private fun openVessel(result: ExtractionDetailsProcess2) {
        val useCase = getVesselDataUseCase ?: return
        lifecycleScope.launch {
            when (val details = useCase.details(result.vesselType(), result.id().toString())) {
                is ApiResult2.Success -> startActivity(Intent(this@MainActivity, VesselActivity::class.java).putExtra("vesselDetails", details.value))
                is ApiResult2.Failure -> showError(details.error as? AppError ?: AppError.OfflineError())
                else -> showError(AppError.OfflineError())
            }
        }
    }

    // ---- scans ---------------------------------------------------------------------------------

    /** A scan from the device scanner: looked up by what the code is, then opened. */
    override fun register(mayBeNull: String?, barcodeNameResolver: BarcodeNameResolver) {
        val barcode = mayBeNull ?: return
        if (!scanEnabled) return
        scanEnabled = false
        barcodeHandler.onBarcodeScanned(barcode, barcodeNameResolver, ContentSource.MainSearch)
    }

    override fun reset() {}

    fun setScanEnabled(enabled: Boolean) {
        scanEnabled = enabled
    }

    fun setFlag(enabled: Boolean) = setScanEnabled(enabled)

    /** Shows the scanned code while its record is looked up; the flag says whether to open it at once. */
    private fun startLookup(barcode: String): Ref.BooleanRef {
        val view = barcodeView ?: BarcodeFoundView(this).also {
            barcodeView = it
            binding.coordinatorLayout.addView(it, CoordinatorLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply { gravity = Gravity.BOTTOM })
        }
        view.animateShow(barcode, null)
        barcodeLookup = DeferredResult()
        return Ref.BooleanRef().also { it.element = resumed }
    }

    override fun onPartNumber(barcode: String) {
        ApiClient.getBookingsByBarcode(barcode, ResultHandler(WeakReference(this), startLookup(barcode), Ref.ObjectRef(), barcode))
    }

    override fun onSerialNumber(barcode: String) {
        ApiClient.getWorkorderByBarcode(barcode, ErrorResultHandler(WeakReference(this), startLookup(barcode), this, Ref.ObjectRef(), barcode))
    }

    override fun onLotNumber(barcode: String) {
        val handler = FallbackResultHandler(WeakReference(this), startLookup(barcode), Ref.ObjectRef(), barcode)
        ApiClient.getLabRequest(barcode) { ticket, error -> handler(ticket as? LabAnalysisTicket, error) }
    }

    override fun onDefaultCode(barcode: String) {
        ApiClient.searchProductByBarcode(barcode, RetryResultHandler(WeakReference(this), startLookup(barcode), Ref.ObjectRef(), barcode))
    }

    override fun onPrefixedCode(code: String, result: String) {
        ApiClient.getStock(code, RouteResultHandler(WeakReference(this), startLookup(result), Ref.ObjectRef(), result))
    }

    override fun onQuantityCode(quantity: Int, result: String) {
        startLookup(result)
        activeScanJob = DeferredResult()
        val open = Ref.BooleanRef().also { it.element = true }
        ApiClient.getBlockTab(quantity, callback = BarcodeResultCallback(WeakReference(this), open, Ref.ObjectRef(), result))
    }

    override fun showMessage(title: String, message: String) {
        DialogHelper.infoDialog(this, title, message).show()
        scanEnabled = true
    }

    fun openBooking(booking: Booking) {
        barcodeView?.animateHide { setScanEnabled(true) }
        startActivity(BookingsActivity.createIntent(this, booking))
    }

    fun openWorkOrder(workOrder: WorkOrderModel) {
        barcodeView?.animateHide { setScanEnabled(true) }
        startActivity(JobsListActivity.newIntent(this, workOrder))
    }

    fun openBrideNia(ticket: LabAnalysisTicket) {
        barcodeView?.animateHide { setScanEnabled(true) }
        startActivity(LabAnalysisActivity.createIntent(this, ticket))
    }

    fun openBatch(batch: ProductBatch) {
        barcodeView?.animateHide { setScanEnabled(true) }
        startActivity(Intent(this, ProductActivity::class.java).putExtra("Product", batch))
    }

    // ---- add wine, add block -------------------------------------------------------------------

    private fun addWine() {
        ApiClient.startProductImport(ActionHandler(WeakReference(this)))
    }

    private fun addBlock() {
        ApiClient.startBlocks(AddBlockCallback(WeakReference(this)))
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, MainActivity::class.java))
        }
    }
}
