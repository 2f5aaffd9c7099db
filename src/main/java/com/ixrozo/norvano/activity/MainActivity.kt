package com.ixrozo.norvano.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.view.GravityCompat
import androidx.core.widget.doAfterTextChanged
import androidx.recyclerview.widget.LinearLayoutManager
import app.data.ErrorDialogs
import app.features.ServerFeatures
import app.model2.FieldTypeItem
import app.model2.QuickSearchResults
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
import com.ixrozo.norvano.getCompanyName
import com.ixrozo.norvano.getDisplayName
import com.ixrozo.norvano.hasAuthToken
import com.ixrozo.norvano.isBookingInsightSupported
import app.pager.SearchResultsAdapter
import featureflags.FeatureFlagRepository
import network.RequestHandle
import java.lang.ref.WeakReference

/**
 * The home screen: the work-order and booking counts, the quick search and its results, and the
 * drawer with sign out and reset. The session is loaded behind the lock screen on every start; a
 * session the server rejects goes back through the launcher to sign-in.
 */
class MainActivity : MainActivityBase(), RecyclerItemListener {

    lateinit var featureFlagRepository: FeatureFlagRepository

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
    private val searchAdapter by lazy { SearchResultsAdapter(this, null).also { it.listenerRef = WeakReference(this) } }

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

        with(binding.insightBinding) {
            itemList.layoutManager = LinearLayoutManager(this@MainActivity)
            itemList.adapter = searchAdapter
            searchInput.doAfterTextChanged { text -> search(text?.toString().orEmpty()) }
            cardTwo.visibility = if (isBookingsInsightAllowed) View.VISIBLE else View.GONE
            addButton.visibility = View.GONE
        }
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
        if (canShowInsights) SessionManager.refresh(false, LoadingCallback(WeakReference(this), this))
    }

    // ---- session -------------------------------------------------------------------------------

    fun onSessionStarted() {
        canShowInsights = true
        binding.primaryText.text = PrefsStore.getPreferences(this).getCompanyName()
        binding.secondaryText.text = PrefsStore.getPreferences(this).getDisplayName()
    }

    fun setupNavigation() {
        binding.headerText.text = PrefsStore.getPreferences(this).getDisplayName()
        binding.footerText.text = getString(R.string.sign_out)
        binding.footerText.setOnClickListener { signOut() }
        binding.footerLabel.text = getString(R.string.reset_app_title)
        binding.footerLabel.setOnClickListener { PerformResetAction(this).invoke() }
    }

    fun resetNavigation() {
        binding.drawerLayout.closeDrawer(GravityCompat.START)
    }

    fun showMainContent() {
        lockScreenFragment?.let { supportFragmentManager.beginTransaction().remove(it).commitNow() }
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

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, MainActivity::class.java))
        }
    }
}
