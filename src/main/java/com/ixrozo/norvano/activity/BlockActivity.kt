/*
 * Shows one vineyard block in a tabbed screen and launches the block's actions from it: fruit
 * receival, assessments, notes, lab results, bookings, maps and sampling for the next year.
 * onCreate reads the block from the intent, fills the header, builds the pager and the custom tab
 * row, then onPostCreate selects the saved or requested tab. Child screens report back through
 * onActivityResult. Server calls are wrapped in fading overlays, and their handlers hold only a
 * WeakReference to the activity. After an action, the affected tabs are added to pendingTabs and
 * reloaded when shown or when the window regains focus. The visible page's scroll value drives the
 * header collapse in onTabSelected.
 */
package com.ixrozo.norvano.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.NavHostFragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.google.firebase.analytics.FirebaseAnalytics
import com.ixrozo.norvano.ApiClient
import com.ixrozo.norvano.App
import com.ixrozo.norvano.AppError
import com.ixrozo.norvano.AppScreen
import com.ixrozo.norvano.SpotlightActivity
import com.ixrozo.norvano.DialogHelper
import com.ixrozo.norvano.NumberBadge
import com.ixrozo.norvano.PrefsStore
import com.ixrozo.norvano.R
import com.ixrozo.norvano.RecyclerHost
import com.ixrozo.norvano.getLocalizedString
import com.ixrozo.norvano.lerp
import com.ixrozo.norvano.getTintedDrawable
import com.ixrozo.norvano.postWithDelay
import com.ixrozo.norvano.tintIcon
import com.ixrozo.norvano.SessionManager
import com.ixrozo.norvano.addMenuItemWithIcon
import com.ixrozo.norvano.adapters.NorvanoViewPager
import com.ixrozo.norvano.formatNumberPlain
import com.ixrozo.norvano.fragments.BlankFragment
import com.ixrozo.norvano.fragments.BlockAnalysisFragment
import com.ixrozo.norvano.fragments.BlockAssessmentHistoryFragment
import com.ixrozo.norvano.fragments.BlockSummaryFragment
import com.ixrozo.norvano.fragments.IBlockAssessmentHistoryFragmentListener
import com.ixrozo.norvano.fragments.IBlockSummaryFragmentListener
import com.ixrozo.norvano.fragments.LiveSearchFragment
import com.ixrozo.norvano.fragments.NorvanoNoteFragment
import com.ixrozo.norvano.fragments.NorvanoSpotlightFragment
import com.ixrozo.norvano.showFadingOverlay
import com.ixrozo.norvano.showFadingOverlayWithCallback
import com.ixrozo.norvano.summaryPage.fragments.OperationSummarySubmitFragment
import app.model2.SimpleSearchResult
import app.model2.SearchResults2
import app.model2.Operation2
import app.model2.Extraction
import app.model2.GeocodeAddressesFunction
import app.model2.ProductMetric
import app.model2.ProductMetricDataType
import app.model2.DeferredResult
import app.model2.SpotlightModel
import app.model2.CallbackAsyncTask
import app.model2.ReceivedParcel
import app.model2.VineyardBlock
import app.ui.binding.MainBinding
import app.data.ErrorDialogs
import app.history.model.BlockHistoryDetails
import kotlinx.coroutines.launch
import network.RequestHandle
import app.pager.BlockPagerAdapter
import app.model.site.Place2
import app.form.BooleanCallback
import theme.ColorResolver
import app.ui.loadDrawable
import app.ui.tintImage
import app.ui.visibleRectOf
import java.lang.ref.WeakReference
import kotlin.math.max
import kotlin.math.min
import com.ixrozo.norvano.ResourceUtils
import com.ixrozo.norvano.getAppContext

class BlockActivity : SpotlightActivity(),
    SamplingView,
    IBlockAssessmentHistoryFragmentListener,
    IBlockSummaryFragmentListener,
    LiveSearchFragment.OnLiveSearchInteractionListener,
    NorvanoNoteFragment.INorvanoNoteFragmentListener {

    /**
     * Each tab carries two icons: iconRes is shown when the tab is unselected, and summaryIconRes
     * is swapped in by the tab listener in onCreate when it is selected.
     */
    enum class Tab(val iconRes: Int, val summaryIconRes: Int) {
        Summary(R.drawable.ic_events, R.drawable.ic_events_selected),
        Labs(R.drawable.ic_labs, R.drawable.ic_labs_selected),
        History(R.drawable.ic_history, R.drawable.ic__history_selected),
        Bookings(R.drawable.ic_bookings, R.drawable.ic_bookings_selected),
        Received(R.drawable.ic_received, R.drawable.ic_received_selected),
        Details(R.drawable.ic_details, R.drawable.ic_details_selected);

        companion object {
            /**
             * Builds a new list on every call, so tab order follows the session's current
             * permissions. History is inserted at position 2, between Labs and Bookings, only when
             * block assessments are enabled.
             */
            fun getTabs(): MutableList<Tab> {
                val tabs = mutableListOf(Summary, Labs, Bookings, Received, Details)

                if (SessionManager.hasBlockAssessments())
                    // Without assessments the order is Summary, Labs, Bookings, Received, Details;
                    // with them it is Summary, Labs, History, Bookings, Received, Details.
                    tabs.add(2, History)

                return tabs
            }
        }

        /**
         * The position depends on the current tab list. Bookings is 2 without assessments and 3
         * with them. History gives -1 when assessments are off, and TabLayout.getTabAt returns
         * null for that index.
         */
        val index: Int get() = getTabs().indexOf(this)
    }


    /**
     * The assessment or note being edited. showNoteEditor and onAssessmentSelected replace it;
     * onNoteConfigSaved and onExceptionsConfirmed modify and submit it.
     */
    private var blockDetails: BlockHistoryDetails? = null
    /**
     * Handle of the latest assessment create or update request; onExceptionsConfirmed cancels it
     * before starting another.
     */
    private var submitHandle: RequestHandle? = null


    companion object {
        /**
         * 135 dp converted to pixels on first access; at density 2.0 that is 270 px. When the app
         * context is missing, the raw number 135 is used as pixels instead.
         */
        private val collapsedHeightLazy: Lazy<Int> = lazy {
            val displayMetrics = App.getAppContext()?.resources?.displayMetrics
            if (displayMetrics != null) {
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    135f,
                    displayMetrics
                ).toInt()
            } else {
                135
            }
        }

        /**
         * Same conversion as the lazy value above, but evaluated once when the companion object is
         * initialised, so it uses whatever context is available at that moment.
         */
        private val collapsedHeightPx: Int = run {
            val resources = App.getAppContext()?.resources
            if (resources != null) {
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    135f,
                    resources.displayMetrics
                ).toInt()
            } else {
                135
            }
        }


        /**
         * Bundle key under which onSaveInstanceState stores the selected tab position and
         * onPostCreate reads it back.
         */
        private const val SCHEMA_VERSION_TAG = "BlockSelectedTabIndex"


        /**
         * Used by onTabSelected both for the scroll limit and for the header's height.
         */
        fun getCollapsedHeightLazyValue(): Int = collapsedHeightLazy.value

        /**
         * Builds the intent that opens this screen; the block travels as a parcelable extra under
         * "Block", which onCreate requires.
         */
        fun getIntent(
            context: Context,
            block: VineyardBlock,
            initialTab: Tab = Tab.Summary
        ): Intent {
            // Both extras must be present for onCreate and onPostCreate to set up the screen as
            // requested.
            val intent = Intent(context, BlockActivity::class.java)
            intent.putExtra("Block", block)
            // This stores the position in the current tab row. onPostCreate selects the tab at that position.
            intent.putExtra("InitialTab", initialTab.index)
            return intent
        }

        /**
         * dismissAction is accepted but not passed on to the dialog.
         */
        fun showErrorAlert(
            context: Context,
            error: AppError?,
            dismissAction: () -> Unit = {}
        ) {
            // A null error is passed through unchanged.
            // A warning that the server asks to confirm (a block-history submit) is sent again
            // with its exceptions once the user proceeds.
            ErrorDialogs.showError(context, error, confirmCallback = { proceed, exceptions ->
                if (proceed) (context as? BlockActivity)?.onExceptionsConfirmed(
                    (exceptions as? List<*>).orEmpty().map { it.toString() }.toSet())
            })
        }
    }

    /**
     * Uses the toolbar from binding, so binding must be inflated first, as onCreate does.
     */
    fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.title = ""
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }



    /**
     * Spotlight overlays are placed in the placeholder frame assigned in bindViews.
     */
    override val container: ViewGroup get() = extraContainer
    /**
     * Built in onCreate from the block; its fragmentMap and primaryFragment are how this activity
     * finds tab fragments by position, by class or by what is visible.
     */
    lateinit var pageAdapter: BlockPagerAdapter
    lateinit var viewPager: NorvanoViewPager
    lateinit var block: VineyardBlock

    override fun getSampling(): VineyardBlock = block
    /**
     * Block details request started by setNeedsRefresh; onPageSelected cancels it when a
     * reloadable page is shown, because that page reloads itself.
     */
    private var bgRequestHandle: RequestHandle? = null

    private lateinit var extraContainer: FrameLayout

    lateinit var binding: MainBinding

    /**
     * Resolved on first use; getSummaryFragment, showNoteEditor and onAssessmentSelected read the
     * first fragment of its child fragment manager.
     */
    private val navHost: NavHostFragment by lazy {
        supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
    }

    /**
     * Title labels of the header; onTabSelected fades them to 80% of the value labels' alpha.
     */
    private var topLabels = listOf<TextView>()
    private var bottomLabels = listOf<TextView>()

    /**
     * True until the first onResume has reported its analytics screen; onCreate sets it again.
     */
    private var firstResume = true
    /**
     * Pager position last seen by onPageSelected; -1 means no page has been selected yet.
     */
    private var selectedTabIndex = -1
    /**
     * Tabs whose data must be reloaded the next time they are shown. A LinkedHashSet keeps
     * insertion order and ignores duplicates, so the same tab can be marked repeatedly without
     * effect.
     */
    var pendingTabs: MutableSet<Tab> = LinkedHashSet()
        private set

    /**
     * Starts a fresh note: blockDetails is replaced by a new details object for the block, with -1
     * as vintage when the block has no sampling season vintage. Later saves and submits then work
     * on this object.
     */
    private fun showNoteEditor() {
        val blockId = block.blockId
        blockDetails = BlockHistoryDetails(
            blockName = block.name,
            blockId = blockId,
            vintage = block.samplingSeasonVintage ?: -1
        )

        blockDetails?.let { details ->
            val config = NorvanoNoteFragment.Config(
                note = details.note.text,
                noteMeta = NorvanoNoteFragment.NoteMeta(
                    who = details.note.who,
                    where = null,
                    assessBy = null,
                    date = details.date
                ),
                harvestList = details.harvestList as? ArrayList ?: ArrayList(),
                attachmentMeta = NorvanoNoteFragment.AttachmentMeta(),
                locationMeta = NorvanoNoteFragment.LocationMeta(
                    SessionManager.getLocationEnabled(),
                    SessionManager.hasFileGeolocation(),
                    false,
                    SessionManager.hasFileGeolocation()
                ),
                isFromNewAssessment = false,
                isNew = true,
                allowApply = true
            )

            // Navigation to the note only happens when the nav host's first child fragment is a
            // BlankFragment; otherwise nothing is shown.
            val blankFragment =
                navHost.childFragmentManager.fragments[0]
                    as? BlankFragment

            blankFragment?.navigateToNote(config)
        }
    }

    /**
     * Normal and bin modes start an intake on the server; Unknown opens the receival screen
     * instead. Any other mode does nothing.
     */
    private fun handleCreateAction() {
        when (entryMode) {
            Operation2.OperationMode.NormalMode, Operation2.OperationMode.BinMode -> {
                openNewRecord(entryMode)
            }

            Operation2.OperationMode.Unknown -> {
                openFruitReceival()
            }

            else -> {}
        }
    }

    /**
     * The scale type passed on is the raw value of the current entry mode; onActivityResult marks
     * Bookings, Received and Summary for reload when this screen returns with code 100.
     */
    private fun openFruitReceival() {
        startActivityForResult(
            NewFruitReceivalActivity.getIntent(
                context = this,
                blockId = block.blockId,
                blockName = block.name,
                scaleType = entryMode.value
            ), NewFruitReceivalActivity.REQUEST_CODE
        )
    }

    private fun openNewRecord(mode: Operation2.OperationMode) {
        // The handler gets only a weak reference, so a pending request does not keep a finished
        // activity alive.
        val reference = WeakReference(this)
        showFadingOverlay(
            ApiClient.startIntake(
                block.blockId,
                mode = mode,
                callback = FruitReceivalHandler(reference)
            )
        )
    }

    /**
     * Points the spotlight at the given view, with its visible rectangle moved 2 dp to the right
     * (6 px at density 3.0). Without resources, the shift is 2 raw pixels.
     */
    private fun showActionsTooltipFor(view: View) {
        val resources = App.getAppContext()?.resources
        val offsetPx = if (resources != null) {
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, resources.displayMetrics).toInt()
        } else {
            2
        }
        val visibleRect = view.visibleRectOf().apply {
            offset(offsetPx, 0)
        }

        val screen = AppScreen.NewFruitReceival
        val data = NorvanoSpotlightFragment.Data(
            mutableListOf(
                SpotlightModel(
                    visibleRect,
                    ResourceUtils.resString(R.string.fruit_receipt),
                    ResourceUtils.resString(R.string.tooltip_new_fruit_receipt_body),
                    screen,
                    imgRes = R.drawable.ic_actions
                )
            ),
            false
        )
        showSpotlight(data, screen, spotlightAnchor().id)
    }

    /**
     * Spotlight for the History tab, shown once from onCreate after the tab view has been laid
     * out.
     */
    private fun showHistorySpotlight(view: View) {
        val rect = view.visibleRectOf()
        val screen = AppScreen.BlockHistory
        val data = NorvanoSpotlightFragment.Data(
            mutableListOf(
                SpotlightModel(
                    rect,
                    ResourceUtils.resString(R.string.tooltip_add_history),
                    ResourceUtils.resString(R.string.tooltip_add_history_body),
                    screen,
                    isExtraCalculationNeeded = true
                )
            ),
            false
        )
        showSpotlight(data, screen, spotlightAnchor().id)
    }

    private fun spotlightAnchor(): View = binding.placeHolder


    /**
     * Saves a lab value for the block. It stops before showing the overlay when no
     * BlockAnalysisFragment is among the adapter's fragments, because the result handler needs
     * that fragment.
     */
    private fun startRunnableAnalysis(value: String, metric: ProductMetric, backDate: Long? = null) {
        val fragment = pageAdapter.fragmentMap
            .values
            .firstOrNull { it::class == BlockAnalysisFragment::class } as? BlockAnalysisFragment
            ?: return

        // The overlay's job goes to the handler together with the metric and fragment.
        val job = showFadingOverlayWithCallback(DeferredResult())
        val reference = WeakReference(this)

        ApiClient.saveBlockSample(
            value = value,
            metric = metric,
            block = block,
            date = backDate,
            callback = BlockAnalysisLoadHandler(reference, job, metric, fragment)
        )
    }


    /**
     * Looks up the tab by its position in the current tab list, so it returns null for a tab that
     * is not shown.
     */
    private fun getTabTitleAt(tab: Tab): TabLayout.Tab? =
        binding.tabs.getTabAt(tab.index)


    /**
     * Animates the Received badge to the block's parcel count and the Bookings badge to its
     * booking count, with different second arguments. It runs after the enter animation and from
     * hideProgress.
     */
    private fun updateTabBadges() {
        val customView1 = getTabTitleAt(Tab.Received)?.customView
        // Update received count
        val bookingsBadge = customView1?.findViewById<NumberBadge>(R.id.badge)
        bookingsBadge?.animateToNumber(block.parcelsCount, 0.1)

        val customView2 = getTabTitleAt(Tab.Bookings)?.customView
        // Update booking count
        val bookingBadge1 = customView2?.findViewById<NumberBadge>(R.id.badge)
        bookingBadge1?.animateToNumber(block.bookingsCount, 0.2)

    }

    /**
     * An id of -1 skips the history part. When another tab is visible, History is marked pending
     * and selected, and onPageSelected then reloads it because it is pending. When History is
     * already visible, it reloads directly with the pending id set.
     */
    private fun showAssessmentHistory(id: Int) {
        if (id != -1) {
            val primaryFragment = pageAdapter.primaryFragment
            // The pending id is set before the switch or reload, so the loaded list can use it.
            if (primaryFragment !is BlockAssessmentHistoryFragment) {
                setNeedsRefresh(listOf(Tab.History), true)
                val historyFragment = pageAdapter.fragmentMap
                    .values.firstOrNull { it::class == BlockAssessmentHistoryFragment::class } as? BlockAssessmentHistoryFragment
                    ?: return
                historyFragment.setPendingAssessmentId(id)
                binding.tabs.getTabAt(Tab.History.index)?.select()
            } else {
                primaryFragment
                    .let {
                        it.setPendingAssessmentId(id)
                        it.loadDataForBlock(true)
                    }
            }
        }
        // Runs whether or not the id was -1.
        getSummaryFragment()?.navigateTo(submitHandle,
            R.id.editTextText)

    }

    /**
     * Each header field pair shows a title and a value; the title views become topLabels and the
     * value views bottomLabels in onCreate.
     */
    private fun populateBlockDetails() {
        with(binding) {
            headerTitle.text = block.name
            subMenuText1.text = block.variety.title
            subMenuText2.text = block.variety.value
            rightTextCompoundFirst.text = block.region.title
            rightTextCompound.text = block.region.value
            leftTextCompound.text = block.grower.title
            itemCountIndicator.text = block.grower.value
            headerSubtitle.text = block.vineyard.title
            subTitle.text = block.vineyard.value
        }
    }

    /**
     * Read on every access. Without the bin-mode permission it is always NormalMode; otherwise it
     * comes from the scale type stored in preferences.
     */
    val entryMode: Operation2.OperationMode
        get() = if (!SessionManager.hasFruitIntakeBinMode()) {
            Operation2.OperationMode.NormalMode
        } else {
            val preferences = PrefsStore.getPreferences(this)
            val selectedType = PrefsStore.getScaleType(preferences)
            Operation2.OperationMode.fromRawValue(selectedType)
        }

    /**
     * Null when the nav host's first child fragment is of another type.
     */
    private fun getSummaryFragment(): OperationSummarySubmitFragment? =
        navHost.childFragmentManager.fragments[0] as? OperationSummarySubmitFragment

    /**
     * Page changes drive analytics, the hand-over of the scroll position between lists, and the
     * reload of pending tabs.
     */
    private fun setupPageListener() {
        viewPager.addOnPageChangeListener( object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                val oldIndex = selectedTabIndex
                selectedTabIndex = position
                // Pages with no fragment in fragmentMap are ignored, and selectedTabIndex has
                // already moved on.
                val currentFragment = pageAdapter.fragmentMap[position] ?: return

                // The analytics screen name is the fragment class name with "Fragment" replaced by
                // "Tab", so BlockSummaryFragment is reported as BlockSummaryTab.
                FirebaseAnalytics.getInstance(this@BlockActivity).setCurrentScreen(
                    this@BlockActivity,
                    null,
                    currentFragment.javaClass.simpleName.replace("Fragment", "Tab")
                )
                val oldFragment = pageAdapter.fragmentMap[oldIndex]
                // When both pages host lists, the new list is scrolled by the difference of their
                // columnCount values. With 120 on the old page and 40 on the new one, it scrolls
                // by 80. onTabSelected then gets the new page's columnCount to set the header
                // collapse.
                if (currentFragment is RecyclerHost && oldFragment is RecyclerHost && currentFragment !== oldFragment) {
                    val diff = oldFragment.columnCount - currentFragment.columnCount
                    oldFragment.recyclerView.stopScroll()
                    currentFragment.recyclerView.scrollBy(0, diff)
                    onTabSelected(currentFragment.columnCount)
                }
                // Pages that can reload cancel any background details request, reload only if
                // their tab was pending, and are then cleared from pendingTabs.
                if (currentFragment is BooleanCallback) {
                    bgRequestHandle?.cancel()
                    // Maps the pager position to a Tab through the current tab list, so the pager
                    // and the tab list must have the same order.
                    val currentTab = Tab.getTabs()[position]
                    if (pendingTabs.contains(currentTab)) currentFragment.loadDataForBlock(true)
                    pendingTabs.remove(currentTab)
                }
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
    }

    /**
     * Rebuilds the tab row from the current tab list. Each tab gets a custom view with a badge
     * that starts empty and has 9 as its maximum number.
     */
    private fun setupTabIcons() {
        val tabs = Tab.getTabs().toMutableList()
        val tabLayout = binding.tabs

        tabLayout.removeAllTabs()

        tabs.forEachIndexed { index, tab ->
            val tabView = tabLayout.newTab()
            val tabCustomView = layoutInflater.inflate(R.layout.vinx_tab_with_badge, null)

            tabCustomView.background = null
            tabCustomView.findViewById<NumberBadge>(R.id.badge).apply {
                maxNumber = 9
                number = null
                setTextSize(11f)
                setColor(R.color.white)
                setTextColor(R.color.background)
            }

            // Position 0, the summary tab, is selected at start, so it begins with its selected
            // icon at full alpha; the other tabs start with their normal icon.
            val tabIcon = if (index != 0){ // Is not the summary tab
                tab.iconRes
            }else{
                tabCustomView
                    .findViewById<ConstraintLayout>(R.id.container)
                    .findViewById<ImageView>(R.id.icon)
                    .alpha = 1f
                tab.summaryIconRes
            }
            // Apply tabIcon
            loadDrawable(tabIcon)?.let { drawable ->
                tabCustomView.findViewById<ImageView>(R.id.icon)
                    ?.apply { tintImage(R.color.white) }
                    ?.setImageDrawable(drawable)
            }

            // Allow the tab and its parents to draw outside their bounds (for scale animations)
            tabCustomView.apply {
                // Clipping is turned off on the custom view, the tab strip and their parents so
                // that badges and scale animations can draw outside the tab bounds.
                if (this is ViewGroup) {
                    clipToPadding = false
                    clipChildren = false
                }
            }

            tabView.customView = tabCustomView
            tabLayout.addTab(tabView)

            // Allow parent view to exceed tab bounds
            (tabLayout.getChildAt(0) as? ViewGroup)?.apply {
                clipToPadding = false
                clipChildren = false

                // The first child of the inner container (usually the linear layout for tab items)
                (this.getChildAt(0) as? ViewGroup)?.apply {
                    (getChildAt(0) as? ViewGroup)?.clipToPadding = false
                    (getChildAt(0) as? ViewGroup)?.clipChildren = false
                }
            }

            // Set parent views of tabCustomView to also allow overflow
            (tabCustomView.parent as? ViewGroup)?.clipToPadding = false
            (tabCustomView.parent as? ViewGroup)?.clipChildren = false
        }
    }

    /**
     * Must run after binding is inflated. The page adapter is not needed yet, because the click
     * handlers read the block only when clicked.
     */
    private fun bindViews() {
        extraContainer = binding.placeHolder
        viewPager = binding.fragmentPager

        // Buttons
        binding.fabAdd.setOnClickListener { showTagsDialog() }

        // Opens the map of the block's addresses. When any address has no location, the addresses
        // are geocoded first and the map opens after that.
        binding.subFab.setOnClickListener {
            val weakRef = WeakReference(this)
            val addresses = block.addresses
            val missingLocationIndex = addresses.indexOfFirst { it.location == null }
            var job: DeferredResult? = null

            // All addresses have locations: the map opens at once and job stays null, so the
            // overlay below gets no job.
            if (missingLocationIndex == -1) {
                weakRef.get()?.let { activity ->
                    activity.startActivityForResult(
                        MapsActivity.createIntent(activity, activity.block.addresses, block.blockId),
                        MapsActivity.requestCode
                    )
                }
            } else {
                // Create a job to start
                val locationJob = DeferredResult()
                job = locationJob
                // The job completes when geocoding finishes, before the map opens, which lets the
                // overlay end.
                CallbackAsyncTask({ _ ->
                    locationJob.complete(null)
                    weakRef.get()?.let { activity ->
                        activity.startActivityForResult(
                            MapsActivity.createIntent(activity, activity.block.addresses, activity.block.blockId),
                            MapsActivity.requestCode
                        )
                    }
                }).execute(
                    GeocodeAddressesFunction(context = this, host = block)
                )
            }

            showFadingOverlayWithCallback(job)
        }
    }


    /**
     * An open live search on the summary page is dismissed instead of closing the screen;
     * onSupportNavigateUp goes through here.
     */
    override fun finish() {
        val primaryFragment = pageAdapter.primaryFragment
        if (primaryFragment is BlockSummaryFragment && primaryFragment.dismissLiveSearch()) return
        super.finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Child screens report success with result code 100
        if (resultCode != 100) return

        when (requestCode) {
            // The numeric entry started by showDialog comes back here. A NEW_BACK_DATE of 0 means
            // no back date, so null is passed on. The value is saved through
            // startRunnableAnalysis.
            NumericInputActivity.getLandscapeColumns() -> {
                if (data == null) return
                val value = data.extras?.getString("numericInputValue") ?: return
                val metric = data.extras?.getParcelable<ProductMetric>("metric") ?: return
                val backDate =
                    if (data.getLongExtra("NEW_BACK_DATE", 0L) != 0L) data.getLongExtra(
                        "NEW_BACK_DATE",
                        0L
                    )
                    else null
                startRunnableAnalysis(value, metric, backDate)
            }

            // The metric and value picked in the chooser are packed into the same map shape that
            // showDialog reads, with the back date included only when it is not 0.
            ChooseMetricActivity.GRID_SPAN -> {
                val extras = data?.extras ?: return
                val map = LinkedHashMap<String, Any>()
                val metric = extras.getParcelable<ProductMetric>(ChooseMetricActivity.RESULT_METRIC_KEY)
                val value = extras.getString(ChooseMetricActivity.RESULT_VALUE_KEY)
                val backDate = data.getLongExtra("NEW_BACK_DATE", 0L)
                map["metric"] = metric as Any
                map["value"] = value as Any
                if (backDate != 0L) {
                    map["NEW_BACK_DATE"] = backDate
                }
                val analysisFragment = pageAdapter.fragmentMap
                    .values.firstOrNull { it::class == BlockAnalysisFragment::class } as? BlockAnalysisFragment
                    ?: return
                showDialog(analysisFragment, map)
            }

            // Bookings and Summary always reload. Received is added only when the bookings screen
            // reports KEY_HAS_RECEIVED.
            BookingsActivity.requestCode -> {
                val data1 = data ?: return
                val extras = data1.extras ?: return
                val received =
                    if (extras.getBoolean("KEY_HAS_RECEIVED", false)) {
                        listOf(
                            Tab.Bookings,
                            Tab.Summary,
                            Tab.Received
                        )
                    } else listOf(
                        Tab.Bookings,
                        Tab.Summary,
                    )
                setNeedsRefresh(received, true)
            }

            NewFruitReceivalActivity.REQUEST_CODE -> {
                setNeedsRefresh(listOf(Tab.Bookings, Tab.Received, Tab.Summary), true)
            }

            // Only a successful process run clears the block's selection and marks Received for
            // reload.
            NewFruitProcessActivity.REQUEST_CODE -> {
                val receivedData = data ?: return
                val extras = receivedData.extras ?: return
                if (!extras.getBoolean("wasSuccessful")) return

                block.selectionSet.clear()

                setNeedsRefresh(listOf(Tab.Received), true)
            }

            // The returned places replace the block's addresses in place, so later map openings
            // use them.
            MapsActivity.requestCode -> {
                if (data == null) return
                data.extras?.getParcelableArrayList<Place2>("places")?.let {
                    val list = it.toMutableList()
                    block.addresses.clear()
                    block.addresses.addAll(list)
                }
            }

            // An id of -1 means none was returned; showAssessmentHistory then skips the history
            // reload.
            AddBlockAssessmentActivity.getRequestCode() -> {
                if (data == null) return
                data.getBooleanExtra("HAS_BLOCK_ASSESSMENT_ADDED", false)
                val assessmentId = data.getIntExtra("ADDED_ASSESSMENT_ID", -1)

                showAssessmentHistory(assessmentId)
            }
        }
    }


    /**
     * The first resume reports the summary tab name; later resumes report the fragment currently
     * shown by the pager.
     */
    override fun onResume() {
        super.onResume()
        FirebaseAnalytics.getInstance(this).setCurrentScreen(
            this, null,
            if (firstResume) BlockSummaryFragment::class.java.simpleName.replace("Fragment", "Tab") else
                pageAdapter.primaryFragment
                    ?.javaClass?.simpleName?.replace("Fragment", "Tab")
        )
        firstResume = false
    }

    /**
     * Handles tabs that were marked pending while the window had no focus, for example while a
     * child screen was in front. Only the visible tab reloads; the others stay pending until they
     * are shown.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            if (pendingTabs.isNotEmpty() && getCurrentTab() in pendingTabs) {
                (pageAdapter.primaryFragment as? BooleanCallback)?.loadDataForBlock(true)
                pendingTabs.remove(getCurrentTab())
            }
        }
    }



    /**
     * Fetches the metric list behind an overlay and hands the result, cast to SearchResults2, to
     * ChooseMetricHandler.
     */
    override fun showProgress() {
        showFadingOverlay(ApiClient.listMetrics(callback = { result, error -> ChooseMetricHandler(WeakReference(this))(result as? SearchResults2, error) }))
    }

    /**
     * Maps the selected tab position to a Tab through the current tab list.
     */
    private fun getCurrentTab() = Tab.getTabs()[binding.tabs.selectedTabPosition]

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        if (item.itemId == R.id.action_options) {
            showOverflowMenu()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Reloads only when History is visible and assessments are both allowed and enabled. The
     * reload is posted with a delay and skipped if the activity is finishing by then.
     */
    override fun onHistoryRefresh() {
        val primaryFragment = pageAdapter.primaryFragment
        if(primaryFragment is BlockAssessmentHistoryFragment
            && block.canAddAssessment && SessionManager.hasBlockAssessments()){
            this.postWithDelay(0.2f) {
                if (!isFinishing) {
                    primaryFragment.loadDataForBlock(true)
                }
            }
        }
    }

    /**
     * Asks the server for the block's extraction; the result goes to startProcessOrMessage if the
     * activity still exists.
     */
    private fun startBlockProcess() {
        val reference = WeakReference(this)
        showFadingOverlay(
            ApiClient.startBlockExtraction(block) { result, error ->
                reference.get()?.startProcessOrMessage(result, error)
            }
        )
    }

    /**
     * Shows the block's non-empty tag names. The selection action is empty, so picking a tag
     * changes nothing.
     */
    private fun showTagsDialog() {
        DialogHelper
            .showStringPicker(this, getLocalizedString(R.string.tags), items = block.tags.filter { it.name.isNotEmpty() }.map { it.name }.toTypedArray(), selectedIndex = -1, selectAction = {}).show()
    }

    override fun onEnterAnimationComplete() {
        super.onEnterAnimationComplete()
        updateTabBadges()
    }

    /**
     * Builds the action sheet from the block's permissions; each entry pairs a label with its
     * action.
     */
    private fun showOverflowMenu() {
        val items = mutableListOf<Pair<String, () -> Unit>>()

        if (block.canReceiveFruit) {
            items.add(ResourceUtils.resString(R.string.block_display_action_delivery) to {
                handleCreateAction()
            })
        }

        // The assessment and note entries need the same two conditions, so they appear together or
        // not at all.
        if (block.canAddAssessment && SessionManager.hasBlockAssessments()) {
            items.add(ResourceUtils.resString(R.string.assessment) to {
                startActivityForResult(
                    AddBlockAssessmentActivity.createIntent(
                        this,
                        BlockHistoryDetails(
                            blockName = block.name,
                            blockId = block.blockId,
                            vintage = block.samplingSeasonVintage ?: -1
                    )),
                    AddBlockAssessmentActivity.getRequestCode())
            })
        }

        if (block.canStartSamplingForNextYear) {
            items.add(ResourceUtils.resString(R.string.sampling_for_next_year) to {
                startBlockProcess()
            })
        }

        if (block.canAddAssessment && SessionManager.hasBlockAssessments()) {
            items.add(ResourceUtils.resString(R.string.create_a_note) to {
                showNoteEditor()
            })
        }

        if (block.canAddLabResult) {
            items.add(ResourceUtils.resString(R.string.page_display_action_labs) to {
                showProgress()
            })
        }

        if (block.canEditTags) {
            items.add(ResourceUtils.resString(R.string.page_display_action_tags) to {
                clearSelection()
            })
        }

        // A second entry under the same condition as the sampling entry above, with a label built
        // from nextYear when it is known. It calls requestStartSamplingForNextYear instead of
        // startBlockProcess.
        if (block.canStartSamplingForNextYear) {
            val nextYear = block.nextYear?.let {
                getLocalizedString(2131951824, formatNumberPlain(it))
            } ?: ResourceUtils.resString(2131951825)

            items.add(nextYear to {
                requestStartSamplingForNextYear(null)
            })
        }

        // Entries are sorted by lower-case label, so their order does not follow the order they
        // were added.
        if (items.size > 1) {
            items.sortBy { it.first.lowercase() }
        }

        DialogHelper.actionSheet(
            this,
            ResourceUtils.resString(R.string.action),
            null,
            items
        ).show()

    }

    /** Where the process start handlers hand the started extraction. */
    internal fun launchProcess(data: Extraction?, error: AppError?) = startProcessOrMessage(data, error)

    /**
     * Shared end point of every extraction request. A result with no parcels shows an info dialog;
     * a result with parcels opens the process screen; anything else, including a result that comes
     * with an error, shows the error.
     */
    private fun startProcessOrMessage(data: Extraction?, error: AppError?) {
        if (data != null && error == null) {
            if (data.parcels.isEmpty()) {
                DialogHelper
                    .infoDialog(this, getLocalizedString(R.string.page_title_confirm), getLocalizedString(R.string.inventory_analysis_operations_action_error_message))
                    .show()
            } else {
                startActivityForResult(
                    NewFruitProcessActivity.createIntent(this, data),
                    NewFruitProcessActivity.REQUEST_CODE
                )
            }
        } else {
            showErrorAlert(this, error)
        }
    }


    /**
     * Hands the metric to the analysis page under the "queuedMetric" key, then switches to the
     * Labs tab.
     */
    override fun setSummary(metric: ProductMetric) {
        val fragments = pageAdapter.fragmentMap.values
        val analysisFragment =
            fragments.firstOrNull { it::class == BlockAnalysisFragment::class } as? BlockAnalysisFragment
        val id = mapOf(
            "queuedMetric" to metric
        )
        analysisFragment?.onResultArrived(null, id)

        getTabTitleAt(Tab.Labs)?.select()
    }

    /**
     * Acts only for BlockAnalysisFragment, and only when the map holds a metric with a data type.
     * A value in the map is saved at once. A boolean metric asks true or false in a sheet. Any
     * other type opens numeric entry, whose result comes back through onActivityResult to
     * startRunnableAnalysis.
     */
    override fun showDialog(fragment: Fragment, info: Map<String, Any>) {
        if (fragment is BlockAnalysisFragment) {
            val metric = info.get("metric") as? ProductMetric ?: return
            val type = metric.dataType ?: return
            // Each call opens its own overlay and request; the handler gets the metric and the
            // fragment that asked.
            val function: (String, Long?) -> RequestHandle? = { value, backDate ->
                val job = showFadingOverlayWithCallback(DeferredResult())
                val reference = WeakReference(this)
                ApiClient.saveBlockSample(
                    value = value,
                    metric = metric,
                    block = block,
                    date = backDate,
                    callback = BlockAnalysisLoadHandler(reference, job, metric, fragment)
                )
            }

            val value = info.get("value") as? String
            val backDate = info.get("NEW_BACK_DATE") as? Long

            if (value != null) {
                function(value, backDate)
            } else {
                if (type is ProductMetricDataType.BooleanType) {
                    // With back-dating allowed, the sheet also returns a date, which is passed as
                    // the back date; otherwise the back date is always null.
                    val alertDialog = if (SessionManager.hasBackDateLabResults()) {
                        DialogHelper.confirmDenyDateSheet(
                            context = this,
                            title = type.description,
                            confirm = type.trueValue,
                            deny = type.falseValue,
                            prompt = type.typeLabel,
                            confirmAction = { function("true", it) },
                            denyAction = { function("false", it) }
                        )
                    } else {
                        DialogHelper.confirmDenySheet(
                            context = this,
                            title = type.description,
                            confirm = type.trueValue,
                            deny = type.falseValue,
                            prompt = type.typeLabel,
                            confirmAction = { function("true", null) },
                            denyAction = { function("false", null) }
                        )
                    }
                    alertDialog.show()

                } else {
                    startActivityForResult(
                        NumericInputActivity.createMetricIntent(
                            context = this,
                            metric = metric,
                            vessel = block.name,
                            mode = NumericInputActivity.InputMode.Metric,
                            shouldShowBackDate = SessionManager.hasBackDateLabResults()
                        ),
                        NumericInputActivity.getLandscapeColumns()
                    )
                }
            }

        }
    }

    /**
     * Empty while no assessment or note is being edited.
     */
    fun getHarvestList() = blockDetails?.harvestList ?: emptyList()

    /**
     * Copies the edited text into the current details. The location is copied only when location
     * is enabled, so it is otherwise left unchanged. Without details nothing happens.
     */
    override fun onNoteConfigSaved(config: NorvanoNoteFragment.Config) {
        blockDetails?.apply {
            note.text = config.text
            if (SessionManager.getLocationEnabled())
                location = config.locationMeta.where
        }
    }

    /**
     * A details object without id is a new assessment. It uses file geolocation; an existing one
     * uses the edit-geolocation setting. The third location flag is set only for an existing entry
     * with file geolocation.
     */
    override fun onAssessmentSelected(details: BlockHistoryDetails) {
        blockDetails = details
        val hasFileGeolocation = SessionManager.hasFileGeolocation()
        val useLocation = if (details.id == null) hasFileGeolocation else SessionManager.hasEditGeolocation()
        val config = NorvanoNoteFragment.Config(
            note = details.note.text,
            noteMeta = NorvanoNoteFragment.NoteMeta(
                who = details.note.who,
                where = details.where,
                assessBy = details.assessBy,
                date = details.date
            ),
            harvestList = details.harvestList as? ArrayList ?: ArrayList(),
            attachmentMeta = NorvanoNoteFragment.AttachmentMeta(),
            locationMeta = NorvanoNoteFragment.LocationMeta(
                SessionManager.getLocationEnabled(),
                hasFileGeolocation,
                details.id != null && hasFileGeolocation,
                useLocation
            ),
            isFromNewAssessment = details.id != null,
            isNew = details.isNew,
            allowApply = true,
            historyId = details.id
        )

        val blankFragment =
            navHost.childFragmentManager.fragments[0]
                as? BlankFragment

        blankFragment?.navigateToNote(config)
    }

    fun getToolbarActions(): List<Nothing> = emptyList()

    /**
     * Refreshes the tab badges from the block's counts whenever progress ends.
     */
    override fun hideProgress() {
        updateTabBadges()
    }

    /**
     * Forwards the search result to the visible page, when that page handles live search.
     */
    override fun onSearchResultSelected(result: SimpleSearchResult?) {
        (pageAdapter.primaryFragment as? LiveSearchFragment.OnLiveSearchInteractionListener)
            ?.onSearchResultSelected(result)
    }

    /**
     * On success the callback, if any, gets null; on failure an error alert is shown. Nothing runs
     * after the activity is gone.
     */
    override fun requestStartSamplingForNextYear(callback: ((Any?) -> Unit)?) {
        val reference = WeakReference(this)
        showFadingOverlay(
            ApiClient.getBlockSampleNextYear(block.nextYear, block) { error ->
                reference.get()?.let { activity ->
                    if (error != null) {
                        showErrorAlert(activity, error)
                    } else {
                        callback?.invoke(null)
                    }
                }
            }
        )
    }

    /**
     * Starts a booking for the block; the result goes to BookingResultHandler.
     */
    override fun clearSelection() {
        showFadingOverlay(ApiClient.startBooking(block.blockId, callback = BookingResultHandler(WeakReference(this))))
    }

    /**
     * Runs in lifecycleScope, so the coroutine is cancelled when the activity is destroyed.
     * navigateBack runs only after saveNote returns.
     */
    override fun saveNote(config: NorvanoNoteFragment.Config, navigateBack: () -> Unit) {
        val noteStore = getAppServices().noteStore
        lifecycleScope.launch {
            noteStore.saveNote(config, this@BlockActivity)
            navigateBack()
        }
    }

    /**
     * This does nothing without blockDetails. Any earlier submit is cancelled first, so only one
     * submission is in flight. The confirmed entries are added to its confirmed exceptions, and the mode
     * is set to NoteAttachment before sending.
     */
    fun onExceptionsConfirmed(confirmedExceptions: Set<String>) {
        blockDetails?.let { details ->
            submitHandle?.cancel()
                details.confirmedExceptions.addAll(confirmedExceptions)

                val weakRef = WeakReference(this)
                val historyId = details.id
                // Details without id are created; details with an id are updated. Both are sent in
                // NoteAttachment mode.
                submitHandle = if (historyId == null) {

                    ApiClient.createBlockAssessment(details.apply {
                        submissionMode = BlockHistoryDetails.Mode.NoteAttachment
                    }) { _, error ->
                        weakRef.get()?.let { activity ->
                            if (error != null) {
                                showErrorAlert(activity, error)
                            } else {
                                // A created assessment refreshes History and Summary; an updated
                                // one goes through showAssessmentHistory with its id.
                                activity.setNeedsRefresh(listOf(Tab.History, Tab.Summary), true)
                            }
                        }
                    }
                } else {

                    ApiClient.updateBlockAssessmentDetails(details.apply {
                        submissionMode = BlockHistoryDetails.Mode.NoteAttachment
                    }) { _, error ->
                        weakRef.get()?.let { activity ->
                            if (error != null) {
                                showErrorAlert(activity, error)
                            } else {
                                activity.showAssessmentHistory(historyId)
                            }
                        }
                    }
                }
        }
    }

    /**
     * Nothing happens for null or empty input. Otherwise the parcel ids, as strings, start an
     * extraction that ends in startProcessOrMessage.
     */
    override fun showList(results: List<ReceivedParcel>?) {
        if (results.isNullOrEmpty()) return

        val weakRef = WeakReference(this)
        showFadingOverlay(
            ApiClient.startParcelExtraction(results.map { it.parcelId.toString() }) { result, error ->
                weakRef.get()?.startProcessOrMessage(result, error)
            }
        )
    }

    fun isBlockScreen() = true

    override fun provideActionBar(): ActionBar? = supportActionBar

    /**
     * Back is ignored while a spotlight is showing.
     */
    override fun onBackPressed() {
        if (isSpotlightShowing) {
            return
        }
        // An open tag search closes first; Back does not always come through finish() below.
        val primaryFragment = pageAdapter.primaryFragment
        if (primaryFragment is BlockSummaryFragment && primaryFragment.dismissLiveSearch()) return
        super.onBackPressed()
    }

    override fun provideFragmentManager(): FragmentManager = supportFragmentManager

    /**
     * Always records the tabs as pending first. With window focus, the visible tab reloads at once
     * if it is in the list. Otherwise, when Bookings or Received is involved and pull is set, the
     * block details are fetched again. Without focus everything waits for onWindowFocusChanged.
     */
    override fun setNeedsRefresh(pendingRefreshTabs: List<Tab>, pull: Boolean) {
        pendingTabs.addAll(pendingRefreshTabs)

        if (hasWindowFocus()) {
            val currentFragment = pageAdapter.primaryFragment

            // Only the visible tab is cleared; other tabs in the list stay pending until shown.
            if (pendingRefreshTabs.contains(getCurrentTab()) && currentFragment is BooleanCallback) {
                currentFragment.loadDataForBlock(true)
                pendingTabs.remove(getCurrentTab())
            } else if (pendingRefreshTabs.toSet().intersect(listOf(Tab.Bookings, Tab.Received)).isNotEmpty() && pull) {
                // Booking or receival changes need fresh block counts
                val reference = WeakReference(this)
                // Stored so that onPageSelected can cancel it when a reloadable page is selected.
                bgRequestHandle =
                    ApiClient.getByPath(block.detailsEndpoint, SelectionHandler(reference))
            }
        }
    }

    /**
     * binding has to exist before setupToolbar and bindViews, and block before the header, the
     * adapter and the tabs. Without a "Block" extra the method stops early, and the pager, adapter
     * and tabs are not set up.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = MainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupToolbar()
        bindViews()

        if (!intent.hasExtra("Block")) {
            return
        }

        block = intent.getParcelableExtra<VineyardBlock>("Block")!!
        populateBlockDetails()

        // Setup label lists

        with(binding) {
            topLabels = listOf(
                subMenuText1,
                rightTextCompoundFirst,
                leftTextCompound,
                headerSubtitle
            )

            bottomLabels = listOf(
                subMenuText2,
                rightTextCompound,
                itemCountIndicator,
                subTitle
            )
        }

        binding.fabAdd.setImageDrawable(
            R.drawable.ic_add.getTintedDrawable(
                2131035382
            )
        )

        binding.subFab.setImageDrawable(
            R.drawable.ic_gps.getTintedDrawable(
                2131035382
            )
        )

        // The adapter is built for this block; the page listener is attached before the tabs are
        // created.
        pageAdapter = BlockPagerAdapter(supportFragmentManager, block)
        viewPager.adapter = pageAdapter
        setupPageListener()
        viewPager.pagingEnabled = false
        // With a limit of one less than the page count, the pager keeps every page's fragment
        // alive, so lookups by class find pages that are off screen.
        viewPager.offscreenPageLimit = pageAdapter.count - 1

        setupTabIcons()

        // Scroll the pageer to the selected tab
        binding.tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            // Keeps the pager on the tab's position, with animation, and swaps to the selected
            // icon at full alpha.
            override fun onTabSelected(tab: TabLayout.Tab?) {
                val tabPosition = tab?.position ?: return
                if (viewPager.currentItem != tabPosition)
                    viewPager.setCurrentItem(tabPosition, true)

                val icon = tab.customView?.findViewById<ImageView>(R.id.icon) ?: return
                // Change the icon
                Tab.getTabs().getOrNull(tabPosition)?.let {
                    loadDrawable(it.summaryIconRes)?.let { drawable ->
                        icon.alpha = 1f
                        icon.setImageDrawable(drawable)
                    }
                }
            }

            // The unselected tab goes back to its normal icon at 70% alpha.
            override fun onTabUnselected(tab: TabLayout.Tab?) {
                val tabPosition = tab?.position ?: return
                val icon = tab.customView?.findViewById<ImageView>(R.id.icon) ?: return
                // Change the icon
                Tab.getTabs().getOrNull(tabPosition)?.let {
                    loadDrawable(it.iconRes)?.let { drawable ->
                        icon.alpha = .7f
                        icon.setImageDrawable(drawable)
                    }
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {}
        })

        // Makes the next onResume report the summary tab.
        firstResume = true

        // At most one spotlight is shown. History wins when assessments are enabled, and the
        // method returns if the History tab has no custom view. post waits for layout, so the view
        // has a measured rectangle.
        if (SessionManager.hasBlockAssessments()) {
            val tabView = binding.tabs
                .getTabAt(Tab.History.index)?.customView ?: return
            tabView.post { showHistorySpotlight(tabView) }
        } else if (SessionManager.hasFruitIntakeBinMode()) {
            binding.mainRow.post { showActionsTooltipFor(binding.mainRow) }
        }
    }

    /**
     * getItem(0) is meant to be the item just added; the tint uses the white colour.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menu.addMenuItemWithIcon(R.id.action_options, R.string.action, R.drawable.ic_actions)
        tintIcon(this, menu.getItem(0), ContextCompat.getColor(this, R.color.white))

        // Remove Title.
        supportActionBar?.title = ""
        supportActionBar?.subtitle = null
        supportActionBar?.setHomeAsUpIndicator(
            R.drawable.ic_arrow_back.getTintedDrawable(2131034183)
        )
        // SOFT_INPUT_ADJUST_NOTHING stops the window from resizing or panning when the keyboard
        // opens.
        window?.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
        )

        return true
    }

    /**
     * Only the selected tab position is saved; block and pending state come from the intent and
     * onPostCreate.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(SCHEMA_VERSION_TAG, binding.tabs.selectedTabPosition)
    }

    /**
     * Goes through finish, so an open live search is dismissed instead of leaving.
     */
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return false
    }

    /**
     * Runs after onCreate has built the tabs, so selecting here triggers the tab listener and the
     * pager switch.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Restore the last selected tab, otherwise open the requested initial tab
        if (savedInstanceState != null && savedInstanceState.containsKey(SCHEMA_VERSION_TAG)) {
            selectedTabIndex = savedInstanceState.getInt(SCHEMA_VERSION_TAG)
            binding.tabs.getTabAt(selectedTabIndex)?.select()
            // After a restore every tab is marked pending, so each one reloads the first time it
            // is shown.
            pendingTabs = Tab.getTabs().toMutableSet()
        } else {
            // -1 means no tab was requested, and the default tab stays selected. The value is the
            // tab position written by getIntent.
            val initialTab = intent.getIntExtra("InitialTab", -1)
            if (initialTab != -1) {
                selectedTabIndex = initialTab
                binding.tabs.getTabAt(initialTab)?.select()
            }
        }
    }

    /**
     * Collapses the header by the given scroll offset. progress is offset divided by the scroll
     * limit, clamped to 0..1, with a divisor of at least 1. A negative offset gives progress 0,
     * the fully expanded state.
     */
    override fun onTabSelected(offset: Int) {
        val displayMetrics = App.getAppContext()?.resources?.displayMetrics
        val defaultHeight = (displayMetrics?.let {
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 135f, it)
        } ?: 135f).toInt()
        val scrollLimit = getCollapsedHeightLazyValue() - defaultHeight

        val progress = max(0f, min(1f, offset.toFloat() / max(scrollLimit, 1)))
        // The height shrinks by the offset but never by more than the scroll limit.
        val clampedOffset = if (offset > scrollLimit) scrollLimit else offset

        binding.rootLayoutSecond.layoutParams.height =
            getCollapsedHeightLazyValue() - clampedOffset

        // Actions icon
        binding.subIcon.alpha = ((1 - progress) * 0.25f)

        // Content labels
        val secondaryAlpha = ResourceUtils.lerp(1f, 0f, progress * 2)
        // Secondary content fades twice as fast as progress: lerp reaches 0 at progress 0.5, so
        // header labels and buttons are hidden halfway through.
        binding.headerSecondaryLayout.alpha = ((0.4f * secondaryAlpha))
        topLabels.forEach { it.alpha = 0.8f * secondaryAlpha }
        bottomLabels.forEach { it.alpha = secondaryAlpha }

        binding.fabAdd.alpha = 0.9f * secondaryAlpha
        binding.subFab.alpha = 0.9f * secondaryAlpha

        // Expanded view alpha
        binding.rootLayoutSecond.alpha = lerp(1f, 0.9f, progress)

        // Tab layout
        binding.viewPageRow.alpha = lerp(1f, 0f, progress * progress)
        binding.secondRow.alpha = lerp(0f, 0.75f, progress)
        binding.tabs.background =
            ContextCompat.getDrawable(this, R.color.background)!!
                .mutate().apply {
                    alpha = lerp(255f, 0f, progress * progress).toInt()
                }

        // Shrink and animate header text
        if (binding.headerTitle.textSize >
            (App.getAppContext()?.resources?.let {
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18f, it.displayMetrics)
            } ?: 18f)
        ) {
            // The title shrinks only while its text size is above 18 dp. The shrink is done with
            // scaleX and scaleY rather than a new text size, so the size test keeps using the
            // original text size.
            val targetTextSize = ResourceUtils.lerp(
                binding.headerTitle.textSize,
                App.getAppContext()?.resources?.let {
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18f, it.displayMetrics)
                } ?: 18f, progress
            )
            val scale = ResourceUtils.lerp(
                1f,
                targetTextSize / binding.headerTitle.textSize, progress
            )
            binding.headerTitle.apply {
                scaleX = scale; scaleY = scale
            }
        }
        // Needed for the new height of the expanded layout to take effect.
        binding.rootLayoutSecond.requestLayout()
    }

}
