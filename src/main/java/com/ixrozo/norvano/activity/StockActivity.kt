/*
 * Runs the tabbed screen for one stock item, built from the Stock carried in the Config that
 * newIntent puts on the launch intent. A collapsible segment header sits above pager tabs from
 * StockFragmentAdapter, and the activity answers callbacks from the tab fragments and the summary
 * page. The two overflow actions fetch the item's stock distributions behind a fading overlay and
 * open a movement or adjustment activity for result; onRefreshResult then passes the returned
 * operation ids to the history tab. Saving a note runs through onNoteConfigSaved, the submit
 * summary and onFilesSubmitted in that order. After layout, the header is sized from the
 * level-tracked flag and a spotlight tour of the actions and tabs is scheduled.
 */
package com.ixrozo.norvano.activity

import app.pager.StockFragmentAdapter
import app.stock2.StockAdjustmentOperation
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Parcelable
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.appcompat.app.ActionBar
import androidx.fragment.app.FragmentManager
import com.mikepenz.fastadapter.GenericItem
import app.main.ScrollListener
import app.main.TabHostActivity
import app.main.NorvanoBaseActivity
import com.ixrozo.norvano.ApiClient
import com.ixrozo.norvano.AppScreen
import com.ixrozo.norvano.DialogHelper
import com.ixrozo.norvano.R
import com.ixrozo.norvano.customViews.StockSegmentView
import com.ixrozo.norvano.customViews.TextImageSegment
import com.ixrozo.norvano.formatQuantity
import com.ixrozo.norvano.fragments.IMapEditListener
import com.ixrozo.norvano.fragments.NorvanoNoteFragment
import com.ixrozo.norvano.fragments.NorvanoSpotlightFragment
import com.ixrozo.norvano.fragments.WindowInsetsCoordinatorLayout
import com.ixrozo.norvano.fragments.stock.NoteDetailsFragment
import com.ixrozo.norvano.fragments.stock.StockComponentFragment
import com.ixrozo.norvano.fragments.stock.StockDetailsFragment
import com.ixrozo.norvano.fragments.stock.StockHistoryFragment
import com.ixrozo.norvano.fragments.stock.StockLocationFragment
import com.ixrozo.norvano.fragments.stock.StockProductFragment
import com.ixrozo.norvano.postWithDelay
import com.ixrozo.norvano.showFadingOverlay
import com.ixrozo.norvano.getLocalizedString
import com.ixrozo.norvano.summaryPage.fragments.OperationSummarySubmitFragment
import app.data.ErrorDialogs
import stock.history.StockHistoryItem
import kotlinx.parcelize.Parcelize
import app.model2.EditAction
import app.model2.SpotlightModel
import app.model2.Task
import androidx.core.os.bundleOf
import androidx.navigation.Navigation
import telneRel.source.TelneRelOperation
import app.stock.Stock
import app.ui.visibleRectOf
import java.lang.ref.WeakReference
import com.ixrozo.norvano.stringOf

class StockActivity : TabHostActivity<StockActivity.Config>(),
    StockDetailsFragment.ISummaryDetailsListener,
    StockLocationFragment.IStockLocationListener,
    StockComponentFragment.IStockComponentListener,
    ScrollListener,
    IMapEditListener,
    OperationSummarySubmitFragment.OnProcessSummaryListener,
    NorvanoNoteFragment.INorvanoNoteFragmentListener {

    /**
     * Returned as-is by getSummaryItemsList, so every caller gets this same mutable list and its
     * changes persist.
     */
    private val items = mutableListOf<GenericItem>()
    private val coordinatorLayout: WindowInsetsCoordinatorLayout by lazy {
        findViewById(R.id.main_coordinator_layout)
    }

    /**
     * Built once from the stock on first access; a later setDataFromStock replaces config.data but
     * does not rebuild the pager.
     */
    override val adapter: StockFragmentAdapter by lazy {
        StockFragmentAdapter(config.data, provideFragmentManager())
    }

    /**
     * Reports the details fragment's class name whichever tab is showing.
     */
    override val screenName: String
        get() {
            return StockDetailsFragment::class.java.simpleName
        }

    override fun getContainer(): ViewGroup = findViewById(R.id.tabed_pager_fragment)

    override val rootContainer: ViewGroup
        get() = coordinatorLayout

    /**
     * Created lazily with the description and owner of the stock at that time, which is why
     * setDataFromStock writes them again.
     */
    override val headerView: StockSegmentView by lazy {
        StockSegmentView(this).apply {
            id = R.id.stock_summary_view
            setDescriptionContent(config.data.description)
            setOwner(config.data.owner.name)
        }
    }

    /**
     * A null stock is ignored and keeps the current data; otherwise the config's data is replaced,
     * the header texts are refreshed and bindHeader is called.
     */
    fun setDataFromStock(data: Stock?) {
        if (data == null) return
        config.data = data

        val segmentAdapter = headerView
        segmentAdapter.setDescriptionContent(config.data.description)
        segmentAdapter.setOwner(config.data.owner.name)

        bindHeader()
    }

    override fun setHeaderAlpha(alpha: Float) {
        headerView.setContentAlpha(alpha)
    }

    override fun provideActionBar(): ActionBar? = appActionBar

    override fun provideFragmentManager(): FragmentManager = supportFragmentManager

    /**
     * The passed actions are not read; the menu is rebuilt from getActionList, which depends only
     * on the current stock.
     */
    fun onActionsLoaded(actions: List<Any>) {
        showActionList(getActionList())
    }

    /**
     * Both actions need the SubmitOperations permission and level tracking; if either is missing
     * the list is empty, which also keeps runSpotlight from adding the overflow tooltip.
     */
    override fun getActionList(): List<Pair<String, () -> Unit>> {
        return if (config.data.userPermissions.contains(EditAction.SubmitOperations) && config.data.levelTracked) {
            val actions = mutableListOf<Pair<String, () -> Unit>>()

            actions.add(Pair(stringOf(R.string.adjust_stock)) {
                runAdjustment()
            })
            actions.add(Pair(stringOf(R.string.move_stock)) {
                startSubmitFlow()
            })
            return actions
        } else emptyList()
    }

    /**
     * Fetches the item's distributions and, once they arrive, opens TelneRelActivity with a
     * movement operation built from them and the unit of this stock.
     */
    private fun startSubmitFlow() {
        // The previous overlay request handle is cancelled before a new one is stored, so only the
        // latest fetch is tracked in config2.
        config2?.cancel()
        val reference = WeakReference(this)
        config2 = this.showFadingOverlay(
            ApiClient.getStockDistributions(config.data.id) { distributions, error ->
                val activity = reference.get()
                // The callback can arrive after the activity is gone; a cleared reference or a
                // finishing activity drops the result.
                if (activity == null || activity.isFinishing) return@getStockDistributions
                if (distributions != null && error == null) {
                    val operation = TelneRelOperation.create(
                        id = config.data.id,
                        code = config.data.code,
                        lotTracked = config.data.lotTracked,
                        itemType = config.data.type.form.group,
                        distributions = distributions
                    )

                    // A null operation also lands here, because orEmpty turns the missing source
                    // list into an empty one, so the user sees the empty-quants dialog, not an
                    // error.
                    if (operation?.sources.orEmpty().isEmpty()) {
                        DialogHelper.infoDialog(
                            activity,
                            stringOf(R.string.cant_move_stock),
                            stringOf(R.string.empty_quants_move)
                        ).show()
                        return@getStockDistributions
                    }
                    operation?.run {
                        // itemCode comes from the operation; a null code is formatted as an empty
                        // string in the title.
                        val config = TelneRelActivity.Config(
                            actionBarConfig = NorvanoBaseActivity.ActionBarConfig(
                                stringOf(R.string.submit_movement, itemCode ?: ""),
                                indicatorDrawable = R.drawable.ic_arrow_left_32px
                            ),
                            windowSoftInputMode = NorvanoBaseActivity.passThroughInteger(
                                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                            ),
                            data = this.apply {
                                // Unit abbreviation and precision are copied from the stock onto
                                // the operation before it is passed to TelneRelActivity.
                                this.unit = this@StockActivity.config.data.unit.abbreviation
                                this.precision = this@StockActivity.config.data.unit.precision
                            },
                        )
                        // Request code 1100 is shared with the adjustment flow, so a result cannot
                        // be told apart by its code.
                        activity.startActivityForResult(
                            TelneRelActivity.newIntent(activity, config),
                            1100
                        )
                    }
                } else ErrorDialogs.showError(activity, error)
            })
    }

    /**
     * Fetches distributions, builds a StockAdjustmentOperation from them and the stock's unit, and
     * opens StockAdjustmentActivity for result with canAddAnother set.
     */
    private fun runAdjustment() {
        config2?.cancel()
        val reference = WeakReference(this)
        config2 = this.showFadingOverlay(
            ApiClient.getStockDistributions(config.data.id) { distributions, error ->
                val activity = reference.get()
                if (activity == null || activity.isFinishing) return@getStockDistributions
                // The operation is built before the error is checked, so distributions may be null
                // here; a failed request or a null operation both go to the error dialog.
                val operation = StockAdjustmentOperation.fromDomain(
                    itemId = config.data.id,
                    itemCode = config.data.code,
                    isLotTracked = config.data.lotTracked,
                    unit = config.data.unit,
                    distributions = distributions
                )
                if (error != null || operation == null) {
                    ErrorDialogs.showError(activity, error)
                    return@getStockDistributions
                }
                activity.startActivityForResult(
                    StockAdjustmentActivity.Companion.createIntent(
                        context = activity,
                        operation = operation,
                        canAddAnother = true
                    ),
                    1100
                )
            })
    }

    /**
     * Collects tooltip models, the overflow button first when there are actions and then one per
     * tab, and shows them in the inner header frame.
     */
    private fun runSpotlight() {
        val toolTips = mutableListOf<SpotlightModel>()
        if (getActionList().isNotEmpty()) findViewById<View>(R.id.overflow)
            ?.let { header ->
                val bounds = header.visibleRectOf()
                toolTips.add(
                    SpotlightModel(
                        rect = bounds,
                        title = stringOf(R.string.stock_action_buttons),
                        text = getLocalizedString(R.string.stock_action_buttons_description),
                        tooltip = AppScreen.StockInventory,
                        isExtraCalculationNeeded = true
                    )
                )
            }
        // The return inside this inline loop leaves runSpotlight itself, so if any tab or its
        // custom view is missing no tooltip is shown at all.
        adapter.tabTitles.forEachIndexed { index, (title, description) ->
            val tab = tabLayout.getTabAt(index) ?: return
            val view = tab.customView ?: return
            val bounds = view.visibleRectOf()
            // Pulls the highlight in by 7 on each side, so it fits inside the tab view.
            bounds.inset(7, 7)
            toolTips.add(
                SpotlightModel(
                    rect = bounds,
                    title = title,
                    text = description,
                    tooltip = AppScreen.StockInventory,
                    isExtraCalculationNeeded = true
                )
            )
        }
        this.showToolTip(
            data = NorvanoSpotlightFragment.Data(
                models = toolTips,
                isButtonLayoutSupported = true
            ),
            screen = AppScreen.StockInventory,
            containerId = headerFrameInner.id
        )
    }

    /**
     * Attachments are only available while a NoteDetailsFragment is the active tab; on other tabs
     * this returns null.
     */
    override fun getFileItemsList(): MutableList<Task>? {
        return (adapter.activeFragment as? NoteDetailsFragment)?.editingNote?.attachments
    }

    /**
     * Sets how far the header scales and how much it offsets the content, based on measured view
     * heights, which is why layoutHeader calls it only after layout.
     */
    private fun setExpanded(expanded: Boolean) {
        if (expanded) {
            headerMinScale = 0.9f
            // Example: tab layout 48, toolbar 56, segment 120 and extra margin 16 give an offset
            // of 240; with expanded false the offset would be 104.
            val expand = tabLayout.height + toolbar.height + headerView.getSegmentHeight() +
                    resources.getDimension(R.dimen.stock_segment_extra_margin).toInt()

            headerOffset = expand
            headerView.collapse()
            populateSegments(headerView)
        } else {
            headerMinScale = 0.75f
            headerOffset = tabLayout.height + toolbar.height
            headerView.expand()
        }
        // The options menu is rebuilt because the header state has changed.
        invalidateOptionsMenu()
    }

    /**
     * Builds four quantity segments from the stock, formatted with the stock's precision and
     * trailing zeros trimmed.
     */
    private fun populateSegments(segmentView: StockSegmentView) {
        data class SegmentData(val icon: Int, val quantity: String, val label: String)

        val precision = config.data.precision
        val segmentData = mutableListOf<SegmentData>()
        segmentData.add(
            SegmentData(
                R.drawable.ic_stock_balance_32px,
                (config.data.quantity).onHand.formatQuantity(precision, trimZeros = true),
                stringOf(R.string.quant_quantity)
            )
        )
        segmentData.add(
            SegmentData(
                R.drawable.ic_stock_reserved_32,
                (config.data.quantity).committed.formatQuantity(precision, trimZeros = true),
                stringOf(R.string.quant_reserved)
            )
        )
        // Wine products get the grape icon and the level-stock label for the available quantity.
        val (availableImg, availableDesc) = if (config.data.wineProduct)
            (R.drawable.ic_grape_32px to stringOf(R.string.levelStockAvailable)) else
            (R.drawable.ic_rectangle_32px to stringOf(R.string.quant_stock_available))
        segmentData.add(
            SegmentData(
                availableImg,
                (config.data.quantity).available.formatQuantity(precision, trimZeros = true),
                availableDesc
            )
        )
        segmentData.add(
            SegmentData(
                R.drawable.ic_stock_incoming_32,
                (config.data.quantity).ordered.formatQuantity(precision, trimZeros = true),
                stringOf(R.string.quant_incoming)
            )
        )

        val configs = segmentData.map { data ->
            TextImageSegment.Config(
                iconRes = data.icon,
                midText = data.quantity,
                bottomText = data.label
            )
        }
        // The list holds on hand, reserved, available and incoming at indexes 0 to 3; they are
        // passed as 0, 1, 3, 2, so incoming is the third argument and available the fourth.
        segmentView.setConfigs(configs[0], configs[1], configs[3], configs[2])
    }

    override fun saveNote(config: NorvanoNoteFragment.Config, navigateBack: () -> Unit) {
        onNoteConfigSaved(config)
        // A stock note is sent through the summary: it uploads the note's new files, then
        // onFilesSubmitted saves the note and goes back to the tabs.
        Navigation.findNavController(this, R.id.tabed_pager_fragment).navigate(
            R.id.action_noteFragment_to_operationSummarySubmitFragment,
            bundleOf("DATA_CONFIG" to OperationSummarySubmitFragment.Config(config.meta.title))
        )
    }

    /**
     * Copies the edited text and attachments into the note of the active notes tab, or does
     * nothing if another tab is active.
     */
    override fun onNoteConfigSaved(config: NorvanoNoteFragment.Config) {
        val fragment = adapter.activeFragment as? NoteDetailsFragment ?: return
        fragment.editingNote.detail = config.text
        // The attachments are copied first, so clearing the note's list cannot empty the source
        // when both refer to the same list.
        val attachments = ArrayList(config.attachments)
        fragment.editingNote.attachments.clear()
        fragment.editingNote.attachments.addAll(attachments)
    }

    override fun getSummaryItemsList(): MutableList<GenericItem>? {
        return items
    }

    /**
     * Saves the note through the active notes tab, then lets the submit fragment finish with any
     * error and navigate to the file upload screen.
     */
    override fun onFilesSubmitted(confirmedExceptions: Set<*>) {
        val noteFragment = adapter.activeFragment as? NoteDetailsFragment ?: return

        val reference = WeakReference(this)
        noteFragment.addOrUpdateNote { note, error ->
            val activity = reference.get()
            if (activity == null || activity.isFinishing) return@addOrUpdateNote
            val fragment = activity.getSubmitFragment() ?: return@addOrUpdateNote
            fragment.finish(error) {
                activity.getSubmitFragment()?.navigateTo(null, R.id.fileUploadFragment)
                if (note == null) return@finish
                // A returned note is applied to the tab after a short delay; a null note only
                // finishes the summary.
                activity.postWithDelay(0.3f) { noteFragment.updateNote(note) }
            }
        }
    }

    /**
     * Selects the first tab whose fragment is a StockProductFragment; return exits the method at
     * that first match.
     */
    override fun onBulkSelected() {
        repeat(adapter.count) { index ->
            if (adapter.getFragmentAt(index) is StockProductFragment) {
                tabLayout.getTabAt(index)?.select()
                return
            }
        }
    }

    override val canSubmit: Boolean
        get() = true

    /**
     * Reads the operation ids of the returned history items; a missing extra gives an empty list.
     */
    override fun onRefreshResult(data: Intent) {
        super.onRefreshResult(data)
        val items = data
            .getParcelableArrayListExtra<StockHistoryItem>("OPERATION_ITEMS_RESPONSE")
            ?.map {
                it.operationId
            }?.toList() ?: emptyList()

        repeat(adapter.count) { index ->
            val fragment = adapter.getFragmentAt(index)
            if (fragment is StockHistoryFragment) {
                fragment.setPendingOperations(items.toMutableList())
                // If the history tab is already showing, it refreshes in place; otherwise
                // selecting its tab brings it forward, and only the first history fragment is
                // handled.
                if (adapter.activeFragment == fragment) fragment.onRefresh(false)
                else tabLayout.getTabAt(index)?.select()
                return
            }
        }
    }

    /**
     * Takes the first child of the nav host and casts it, giving null when that fragment is not
     * the submit summary.
     */
    protected fun getSubmitFragment(): OperationSummarySubmitFragment? {
        return navHostFragment.childFragmentManager.fragments[0]
                as? OperationSummarySubmitFragment
    }

    /**
     * Parcelable so it can travel in the intent extra; data is a var so setDataFromStock can
     * replace the stock.
     */
    @Parcelize
    data class Config(
        override val actionBarConfig: NorvanoBaseActivity.ActionBarConfig,
        override val windowSoftInputMode: Int?,
        override var data: Stock
    ) : NorvanoBaseActivity.ActivityConfig, Parcelable

    companion object {

        fun newIntent(context: Context, config: Config): Intent {
            return Intent(
                context,
                StockActivity::class.java
            ).apply {
                // The config is stored under ACTIVITY_CONFIG_DATA.
                putExtra("ACTIVITY_CONFIG_DATA", config)
            }
        }
    }

    override fun initContent() {
        super.initContent()
        // Posting to the tab layout waits until it is laid out, so the tab bounds used by
        // runSpotlight are measured.
        tabLayout.post {
            // Weak reference so the delayed spotlight does not keep a finished activity alive
            val contextReference = WeakReference(this)
            this.postWithDelay(.1f) {
                val context = contextReference.get() ?: return@postWithDelay
                context.runSpotlight()
            }
        }
    }

    override fun handleDeepLink(data: Uri, action: String) {
    }

    // The config always comes with the intent (newIntent), never from storage.
    override fun isDirectLaunch() = false

    override fun resolveConfig() {}

    override fun layoutHeader() {
        super.layoutHeader()
        // Posted so the header and tab heights used by setExpanded are measured; level-tracked
        // stock gets the taller header with the quantity segments.
        headerView.post { setExpanded(config.data.levelTracked) }
    }
}
