package com.ixrozo.norvano.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.core.view.GravityCompat
import androidx.core.widget.doAfterTextChanged
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.data.ErrorDialogs
import app.loadup.WineLoadupOperation
import app.model2.DeferredResult
import app.model2.FieldConfig
import app.model2.FieldTypeItem
import app.model2.QuickSearchResults
import app.model2.VineyardBlock
import app.pager.SearchResultsAdapter
import app.stock.Stock
import app.ui.binding.MainScreenBinding3
import bridenia.LabAnalysisTicket
import com.ixrozo.norvano.ApiClient
import com.ixrozo.norvano.AppError
import com.ixrozo.norvano.BarcodeFoundView
import com.ixrozo.norvano.BarcodeNameResolver
import com.ixrozo.norvano.BarcodeResultHandler
import com.ixrozo.norvano.DialogHelper
import com.ixrozo.norvano.InsightCardView
import com.ixrozo.norvano.Navigator
import com.ixrozo.norvano.PrefsStore
import com.ixrozo.norvano.R
import com.ixrozo.norvano.RecyclerItemListener
import com.ixrozo.norvano.ResourceUtils
import com.ixrozo.norvano.SessionManager
import com.ixrozo.norvano.SplashScreen
import com.ixrozo.norvano.App
import com.ixrozo.norvano.fragments.ServerConnectionFragment
import com.ixrozo.norvano.getDisplayName
import com.ixrozo.norvano.getCompanyName
import com.ixrozo.norvano.hasAuthToken
import com.ixrozo.norvano.isBookingInsightSupported
import app.model2.Booking
import app.model2.ContentSource
import app.model2.ProductBatch
import domain.WorkOrderRepository
import featureflags.FeatureFlagRepository
import network.RequestHandle
import norvano.block.BlockRecord
import usecases.GetVesselDataUseCase
import workorder.WorkOrderModel
import java.lang.ref.WeakReference

/**
 * The home screen: the work-order and booking counts, the quick search with its results, scans
 * from the device scanner, add wine and add block, and the drawer. The session is loaded behind
 * the lock screen on every start; a session the server rejects goes back to sign-in.
 */
class MainActivity : MainActivityBase(), RecyclerItemListener, Navigator, BarcodeResultHandler.Listener {

    lateinit var featureFlagRepository: FeatureFlagRepository
    lateinit var workOrderRepository: WorkOrderRepository
    lateinit var getVesselDataUseCase: GetVesselDataUseCase

    val binding by lazy { MainScreenBinding3.inflate(layoutInflater) }

    val workOrdersInsightData = FieldTypeItem(FieldTypeItem.FieldType.WorkOrders)
    val bookingsInsight = FieldTypeItem(FieldTypeItem.FieldType.Harvest)
    val workOrdersInsightCard: InsightCardView get() = binding.insightBinding.cardOne
    val bookingsInsightCard: InsightCardView get() = binding.insightBinding.cardTwo

    var isLoading = false
    var isVesselModeActive = false
    var canShowInsights = false
    val isBookingsInsightAllowed: Boolean get() = PrefsStore.getPreferences(this).isBookingInsightSupported()
    val isAddWineVisible: Boolean get() = SessionManager.hasLiveOperationWineLoadup()

    /** The mode the add-block form opens in from here. */
    val addBlockSource = FieldConfig(FieldConfig.AddAnotherMode.Always, FieldConfig.OakFieldType.LiveSearch, FieldConfig.QrCodeMode.NonQRCodeMode)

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
    private val searchAdapter by lazy { SearchResultsAdapter(this, null).also { it.listenerRef = WeakReference(this) } }

    // Scans: the lookup in flight and the view that shows the scanned code meanwhile.
    var barcodeLookup: DeferredResult? = null
    var activeScanJob: DeferredResult? = null
    var barcodeView: BarcodeFoundView? = null
    private var scanEnabled = true
    private var resumed = false
    private val barcodeHandler = BarcodeResultHandler()

    val stockClickHandler: (Stock) -> Unit = { stock -> startActivity(StockActivity.newIntent(this, StockActivity.Config(stock))) }
    val blockClickHandler: (VineyardBlock) -> Unit = { block -> startActivity(BlockActivity.getIntent(this, block)) }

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
            addButton.setOnClickListener { addWine() }
            cardOne.setOnClickListener { loadWorkOrdersInsight() }
            cardTwo.setOnClickListener { loadBookingsInsight() }
            cardTwo.visibility = if (isBookingsInsightAllowed) View.VISIBLE else View.GONE
            addButton.visibility = View.GONE
        }
        binding.rightIcon.setOnClickListener { addBlock() }
        binding.menuButton.setOnClickListener { binding.drawerLayout.openDrawer(GravityCompat.START) }

        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(binding.panelSeven.id, ServerConnectionFragment.newInstance(), "LOCK_SCREEN_FRAGMENT")
                .commitNow()
        }
        ApiClient.fetchCurrentSession(SessionLoadCallback(WeakReference(this)))
    }

    override fun onResume() {
        super.onResume()
        resumed = true
        App.addListener(this)
        if (canShowInsights) SessionManager.refresh(false, LoadingCallback(WeakReference(this), this))
    }

    override fun onPause() {
        super.onPause()
        resumed = false
        App.removeListener(this)
    }

    // ---- session -------------------------------------------------------------------------------

    fun onSessionStarted() {
        canShowInsights = true
        binding.primaryText.text = PrefsStore.getPreferences(this).getCompanyName()
        binding.secondaryText.text = PrefsStore.getPreferences(this).getDisplayName()
    }

    fun setupNavigation() {
        binding.headerText.text = PrefsStore.getPreferences(this).getDisplayName()
        binding.footerText.text = ResourceUtils.getString(R.string.sign_out)
        binding.footerText.setOnClickListener { signOut() }
        binding.footerLabel.text = ResourceUtils.getString(R.string.reset_app_title)
        binding.footerLabel.setOnClickListener { PerformResetAction(this).invoke() }
        binding.drawerLayout.closeListener = ResetStateAction(this)
    }

    fun resetNavigation() {
        binding.drawerLayout.closeDrawer(GravityCompat.START)
    }

    fun showMainContent() {
        lockScreenFragment?.let { supportFragmentManager.beginTransaction().remove(it).commitNow() }
        binding.insightBinding.addButton.visibility = if (isAddWineVisible) View.VISIBLE else View.GONE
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

    /** Drops the counts and fetches them again. */
    fun resetState() {
        workOrdersInsightData.count = null
        bookingsInsight.count = null
        if (!canShowInsights) return
        loadWorkOrdersInsight()
        if (isBookingsInsightAllowed) loadBookingsInsight()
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
            searchCall = ApiClient.quickSearchList(text, callback = ResponseHandler(WeakReference(this), text))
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

    override fun onItemSelected(position: Int) {
        val result = pagedResults?.getItemAt(position) ?: return
        ApiClient.openSearchResult(result, this)
    }

    // ---- scans ---------------------------------------------------------------------------------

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

    val barcodeFoundView: BarcodeFoundView? get() = barcodeView

    /** Shows the scanned code while its record is looked up; returns the flag that tells the handlers to open it. */
    private fun startLookup(barcode: String): kotlin.jvm.internal.Ref.BooleanRef {
        val view = barcodeView ?: BarcodeFoundView(this).also {
            barcodeView = it
            binding.coordinatorLayout.addView(it)
        }
        view.animateShow(barcode, null)
        barcodeLookup = DeferredResult()
        return kotlin.jvm.internal.Ref.BooleanRef().also { it.element = resumed }
    }

    override fun onPartNumber(barcode: String) {
        val open = startLookup(barcode)
        ApiClient.getBookingsByBarcode(barcode, ResultHandler(WeakReference(this), open, kotlin.jvm.internal.Ref.ObjectRef(), barcode))
    }

    override fun onSerialNumber(barcode: String) {
        val open = startLookup(barcode)
        ApiClient.getWorkorderByBarcode(barcode, ErrorResultHandler(WeakReference(this), open, this, kotlin.jvm.internal.Ref.ObjectRef(), barcode))
    }

    override fun onLotNumber(barcode: String) {
        val open = startLookup(barcode)
        ApiClient.getLabRequest(barcode, FallbackResultHandler(WeakReference(this), open, kotlin.jvm.internal.Ref.ObjectRef(), barcode))
    }

    override fun onDefaultCode(barcode: String) {
        val open = startLookup(barcode)
        ApiClient.searchProductByBarcode(barcode, RetryResultHandler(WeakReference(this), open, kotlin.jvm.internal.Ref.ObjectRef(), barcode))
    }

    override fun onPrefixedCode(code: String, result: String) {
        val open = startLookup(result)
        ApiClient.getStock(code, RouteResultHandler(WeakReference(this), open, kotlin.jvm.internal.Ref.ObjectRef(), result))
    }

    override fun onQuantityCode(quantity: Int, result: String) {
        startLookup(result)
        activeScanJob = DeferredResult()
        val isOpen = kotlin.jvm.internal.Ref.BooleanRef().also { it.element = true }
        ApiClient.getBlockTab(quantity, callback = BarcodeResultCallback(WeakReference(this), isOpen, kotlin.jvm.internal.Ref.ObjectRef(), result))
    }

    override fun showMessage(title: String, message: String) {
        DialogHelper.createAlert(this, title, message).show()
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
