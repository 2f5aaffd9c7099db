/*
 * Shows a vineyard block's lab-result metrics as a list grouped by each metric's grouping, lets
 * the user edit or reverse single measurements, and highlights newly queued results. The host
 * activity must implement SamplingView: its sampling supplies the metrics, the block id and the
 * edit flag. Data flows from ApiClient.getBlockTab into the sampling via copyLabResultsFrom, then
 * through updateView and refreshAdapter into the adapter and the sections list. The highlight
 * fields are set when a row's action sheet opens and are read by the edit and reverse requests.
 * The pending and animate fields are set before a reload and used once when its result is applied.
 */
package com.ixrozo.norvano.fragments

import app.form.BooleanCallback
import app.ui.binding.ErrorRefreshBinding
import app.forms.HeaderProvider
import app.forms.SectionHeaderDecoration
import app.model2.ProductMetric
import app.model2.ProductMetric2
import app.model2.ProductMetricDataType
import app.model2.VineyardBlock
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ixrozo.norvano.App
import com.ixrozo.norvano.BlockErrorView
import com.ixrozo.norvano.ErrorView2
import com.ixrozo.norvano.IndexPath
import com.ixrozo.norvano.ListSection
import com.ixrozo.norvano.R
import com.ixrozo.norvano.RecyclerHost
import com.ixrozo.norvano.RecyclerItemListener
import com.ixrozo.norvano.AppError
import com.ixrozo.norvano.ApiClient
import com.ixrozo.norvano.DialogHelper
import com.ixrozo.norvano.SelectableAdapter
import com.ixrozo.norvano.getLocalizedString
import com.ixrozo.norvano.postWithDelay
import com.ixrozo.norvano.smoothFlashBackground
import com.ixrozo.norvano.disableItemAnimator
import com.ixrozo.norvano.enableDefaultItemAnimator
import com.ixrozo.norvano.onPreDrawOnce
import com.ixrozo.norvano.showFadingOverlay
import com.ixrozo.norvano.tintDrawable
import com.ixrozo.norvano.activity.BlockActivity
import com.ixrozo.norvano.activity.ChooseMetricActivity
import com.ixrozo.norvano.activity.NumericInputActivity
import com.ixrozo.norvano.activity.SamplingView
import com.ixrozo.norvano.customViews.ScrollingStateCheckingRecyclerView
import app.data.ErrorDialogs
import app.items.TitleIcon
import java.util.Date
import com.ixrozo.norvano.ViewEffectsUtils

class BlockAnalysisFragment: Fragment(), RecyclerItemListener, RecyclerHost, BooleanCallback {

    companion object {
        private const val DEFAULT_SPAN = 1

        fun create(block: VineyardBlock) = BlockAnalysisFragment()

        const val SPAN_COUNT = 8
    }

    /**
     * Backed by a lateinit field, so calling this before onCreateView throws
     * UninitializedPropertyAccessException.
     */
    public override fun getRecyclerView(): RecyclerView = recyclerView
    private lateinit var recyclerView: ScrollingStateCheckingRecyclerView

    private lateinit var adapter: SelectableAdapter
    private lateinit var errorView: BlockErrorView
    private lateinit var addButtonContainer: View
    private lateinit var addButton: Button
    private lateinit var refreshToggle: SwipeRefreshLayout

    /**
     * Rebuilt by refreshAdapter from the sampling's metrics. It is the source for position lookups
     * in findLatestResultPosition and scrollToLatestResult.
     */
    private var sections = mutableListOf<ListSection>()
    /**
     * Snapshot of sections taken in onResultArrived before the list is rebuilt. bindItemHolder
     * uses it to hand each holder its previous metric, and it is dropped once the queued row has
     * been bound or flashed.
     */
    private var latestSections: MutableList<ListSection>? = null
    /**
     * Deadline three seconds after a refresh that found the queued metric. Rows bound before then
     * fade out over the time left.
     */
    private var queuedExpiry: Date? = null
    /**
     * Set by the first getBlockTab callback. Until then scrollToLatestResult does nothing.
     */
    private var dataLoaded = false
    private var queuedMetric: ProductMetric? = null
    private var restoring = false
    /**
     * awaitingEditResult, pendingProcessId and pendingMetricId are set only after a successful
     * edit. animateEditedRow consumes them on the next applied load.
     */
    private var awaitingEditResult = false
    private var pendingProcessId: Int? = null
    private var pendingMetricId: Int? = null
    /**
     * Together with animateSection and animateItem, this arms a single fade-in before a reload
     * after a reverse request. updateView and clearPendingAnimation clear it.
     */
    private var animateOnResult = false
    /**
     * True when onResultArrived was given no data. bindItemHolder then routes every bound row
     * through flashLatestRow.
     */
    private var isFlashing = false
    private var queuedMetricId: Int? = null
    private var addRequested = false

    /**
     * Set in onAttach and cleared in onDetach. Every use goes through the nullable listener
     * getter, so calls made after detach do nothing.
     */
    private var interactionListener: SamplingView? = null
    val listener: SamplingView? get() = interactionListener

    /**
     * cancelFade runs first so a recycled holder loses any fade from an earlier bind. The queued
     * row matches by id and by grouping, and an empty queued grouping matches any grouping. A
     * match flashes the row and then clears queuedMetric and latestSections. Other rows fade out
     * for the rest of the window. For example, with the expiry at refresh plus 3000 ms and a bind
     * 1200 ms later, fadeOut gets 1800.
     */
    private fun flashLatestRow(
        holder: ProductMetric2.MetricViewHolder,
        metric: ProductMetric2
    ) {
        holder.cancelFade()
        val queuedMetric = this.queuedMetric
        if (queuedMetric != null && queuedMetric.id == metric.metric.id &&
            (queuedMetric.grouping == metric.metric.grouping || queuedMetric.grouping.isEmpty())
        ) {
            holder.itemView.smoothFlashBackground(1000L, 250L) {
                setQueuedMetric(null)
                latestSections = null
            }
            return
        }
        val expiry = this.queuedExpiry
        if (expiry != null) {
            val remaining = expiry.time - System.currentTimeMillis()
            if (remaining > 0L) {
                holder.fadeOut(remaining)
            }
        }
    }

    /**
     * Emptying sections first means the early return in loadDataForBlock, which needs non-empty
     * sections and a queued metric, cannot skip this reload.
     */
    private fun clearAndReload() {
        sections.clear()
        loadDataForBlock(true)
    }

    /**
     * Linear search over sections that returns the first item matching queuedMetric, using the
     * same id and grouping rule as flashLatestRow. Returns null when nothing is queued or nothing
     * matches. IndexPath takes the item index first and the section index second.
     */
    private fun findLatestResultPosition(): IndexPath? {
        val target = queuedMetric ?: return null
        var foundSectionIndex: Int? = null
        var foundItemIndex: Int? = null

        for ((sectionIndex, section) in sections.withIndex()) {
            val match = section.items.withIndex().firstOrNull { indexed ->
                val item = indexed.value as ProductMetric2
                item.metric.id == target.id &&
                        (item.metric.grouping == target.grouping || target.grouping.isEmpty())
            }

            if (match != null) {
                foundSectionIndex = sectionIndex
                foundItemIndex = match.index
                break
            }
        }

        val sectionIndex = foundSectionIndex ?: return null
        val itemIndex = foundItemIndex ?: return null

        return IndexPath(itemIndex, sectionIndex)
    }

    private fun scrollToLatestResult() {
        if (!dataLoaded) return

        // When nothing is found but a metric is queued, shows a no-data dialog and drops the
        // queued metric so the dialog is not shown again.
        val target = findLatestResultPosition() ?: run {
            if (queuedMetric != null) {
                DialogHelper
                    .infoDialog(requireContext(), getLocalizedString(R.string.no_data_label), getLocalizedString(R.string.nothing_measured_yet)).show()
                queuedMetric = null
            }
            return
        }

        // Flat row index, computed as the visible counts of all earlier sections plus the item
        // index. For example, visible counts [4, 2] with target section 1, item 1 give 4 + 1 = 5.
        val targetIndex = sections.take(
            target.section
        ).sumOf { it.getVisibleCount() } + target.item

        // 180 dp is converted to pixels for each row. If resources are null, the raw 180 is used
        // as pixels, and the 60 on the next value falls back the same way.
        val dp = App.requireCompositionRoot().resources?.let { resources ->
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                180f,
                resources.displayMetrics
            )
        }?.toInt() ?: 180
        val headerHeightPx = App.requireCompositionRoot().resources?.let { resources ->
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                60F,
                resources.displayMetrics
            )
        }?.toInt() ?: 60

        // Each row counts as 180 dp, plus 60 dp for every section up to and including the target,
        // minus the current scroll offset (columnCount). At density 1 with target index 3 in
        // section 1 and an offset of 200: 540 + 120 − 200 = 460 px.
        val rawOffset = targetIndex * dp
        val adjusted = rawOffset + headerHeightPx * (target.section + 1)
        val finalOffset = adjusted - columnCount

        recyclerView.smoothScrollBy(
            0,
            finalOffset,
            DecelerateInterpolator(2.0F)
        )
    }

    /**
     * Holds the state the button was last asked for, so onListScrolled starts an animation only
     * when the state changes.
     */
    private var addButtonVisible = true

    // A hidden add button is slid down by its own height, out of view.
    private fun setAddButtonVisible(visible: Boolean, animated: Boolean) {
        addButtonVisible = visible
        if (animated) {
            addButtonContainer.animate()
                .translationY(if (visible) 0F else addButtonContainer.height.toFloat())
                .setDuration(250)
                .start()
        } else {
            addButtonContainer.translationY = if (visible) {
                0F
            } else {
                addButtonContainer.measuredHeight.toFloat()
            }
        }
    }

    // Hides the add button while scrolling down and shows it again on scrolling up or at the list end.
    private fun onListScrolled(scrollingDown: Boolean) {
        if (!isBlockEditable()) return
        if (scrollingDown && addButtonVisible) {
            setAddButtonVisible(false, true)
        } else {
            // While scrolling down with the button already hidden, it stays hidden unless the list
            // cannot scroll further down, that is, at the end.
            if (scrollingDown && recyclerView.canScrollVertically(1)) return
            if (!addButtonVisible) {
                setAddButtonVisible(true, true)
            }
        }
    }

    /**
     * A single pool owned by this fragment. prepareHolder hands it out each time it receives a
     * MetricViewHolder.
     */
    private val recycledViewPool = RecyclerView.RecycledViewPool()

    override fun prepareHolder(holder: RecyclerView.ViewHolder): RecyclerView.ViewHolder? {
        // Returns null for any holder that is not a MetricViewHolder.
        return (holder as? ProductMetric2.MetricViewHolder)?.apply {
            recyclerView.setRecycledViewPool(recycledViewPool)
        }
    }
    /**
     * The adapter is cleared before the metrics are read, so a null sampling leaves an empty list.
     * Each item is tagged with IndexPath(index within its section, section index). The header
     * decoration reads that tag (item 0 starts a section), and so does the previous-metric lookup
     * in bindItemHolder.
     */
    private fun refreshAdapter() {
        adapter.clear()
        val metrics = getBlockMetrics() ?: return
        sections = ListSection.groupItems(metrics, { item -> (item as ProductMetric2).metric.grouping }, null).toMutableList()
        sections.forEachIndexed { sectionIndex, section ->
            section.items.forEachIndexed { index, item ->
                adapter.add((item as ProductMetric2).apply { tag = IndexPath(index, sectionIndex) })
            }
        }

        adapter.notifyAdapterDataSetChanged()

        val latestPosition = findLatestResultPosition()

        // Restarts the three-second fade window only when the queued metric is present after the
        // rebuild.
        queuedExpiry = if (latestPosition == null) null else {
            Date(System.currentTimeMillis() + 3000)
        }

        (context ?: return).postWithDelay(
            0.35f,
            this::scrollToLatestResult
        )
    }

    override fun onItemSelected(position: Int) {
        super.onItemSelected(position)
    }

    /**
     * Boolean metrics get a confirm/deny sheet whose choices pass trueValue or falseValue straight
     * to onNumericInputResult. Other types open NumericInputActivity with the request code that
     * onActivityResult matches. Both paths rely on the highlight set by showActionList.
     */
    private fun openEditMetric(metric: ProductMetric, currentLabel: String) {
        val context = context ?: return
        when (val type = metric.dataType) {
            is ProductMetricDataType.BooleanType -> {
                DialogHelper
                    .confirmDenySheet(
                        context,
                        ViewEffectsUtils.getString(R.string.edit_sample_message),
                        type.trueDisplayValue,
                        type.falseDisplayValue,
                        ViewEffectsUtils.getString(R.string.edit_sample_label),
                        confirmAction = { onNumericInputResult(type.trueValue) },
                        denyAction = { onNumericInputResult(type.falseValue) }
                    ).show()
            }

            else -> {
                startActivityForResult(
                    NumericInputActivity.createDataFieldIntent(
                        context,
                        metric,
                        listener?.getSampling()?.name,
                        NumericInputActivity.InputMode.Metric,
                        metricMode = NumericInputActivity.MetricMode.Edit,
                        currentLabel = currentLabel
                    ),
                    NumericInputActivity.getLandscapeColumns()
                )
            }
        }
    }

    /**
     * With no rows, the list becomes INVISIBLE, which keeps its layout, and the error view shows
     * Failure when an error was given or NoData otherwise.
     */
    private fun updateErrorState(error: AppError? = null) {
        if (adapter.adapterItemCount == 0) {
            recyclerView.visibility = View.INVISIBLE
            errorView.error = if (error != null) ErrorView2.ErrorState.Failure(error) else ErrorView2.ErrorState.NoData()
        } else {
            recyclerView.visibility = View.VISIBLE
            errorView.error = null
        }
    }

    private fun clearPendingAnimation() {
        animateItem = -1
        animateSection = -1
        animateOnResult = false
    }

    /**
     * highlightSection indexes the flat metrics list and highlightItem indexes that metric's
     * measurements. The animate fields are armed before the request so updateView can fade the row
     * in before reloading. The callback holds only a weak reference and acts only while the
     * activity is alive. An error disarms the animation and shows a dialog, while success clears
     * and reloads.
     */
    private fun reverseBlockLabResults() {
        val section = highlightSection
        val item = highlightItem
        if (section == -1 || item == -1) return
        animateOnResult = true
        animateItem = item
        animateSection = section

        val metrics = getBlockMetrics() ?: return
        val metric = metrics.getOrNull(highlightSection) ?: return
        val metricID = metric.metric.id
        val measurement = metric.measurements.getOrNull(highlightItem)
            ?: return
        val processId = measurement.processId
        val fragmentRef = java.lang.ref.WeakReference(this)

        activity?.showFadingOverlay(ApiClient.reverseBlockSample(processId, metricID) { _, error ->
            val fragment = fragmentRef.get() ?: return@reverseBlockSample
            val registeredActivity = fragment.activity
            if (registeredActivity != null && !registeredActivity.isFinishing) {
                if (error != null) {
                    fragment.clearPendingAnimation()
                    fragment.context?.let {
                        ErrorDialogs.showError(it, error)
                    }
                } else {
                    fragment.clearAndReload()
                }
            }
        })

        // Runs right after the request is sent, not in its callback. The indices are already
        // copied into locals.
        clearHighlight()
    }

    /**
     * The sampling has already been updated by copyLabResultsFrom in the load callback, so
     * refreshAdapter rebuilds from the new data. The block's own labResults drive the edited-row
     * animation.
     */
    private fun applyLoadedBlock(error: AppError?, block: VineyardBlock?) {
        refreshAdapter()
        updateErrorState(error)
        if (block == null) return
        animateEditedRow(block.labResults)
    }

    private fun updateView(error: AppError?, block: VineyardBlock?) {
        // Without an armed reverse animation, the load is applied immediately.
        if (!animateOnResult || animateSection == -1 || animateItem == -1) {
            applyLoadedBlock(error, block)
            return
        }

        // animateSection is used directly as the adapter position. If that row is not laid out,
        // the load is applied without the fade.
        val holder = recyclerView
            .findViewHolderForAdapterPosition(animateSection) as? ProductMetric2.MetricViewHolder

        if (holder == null) applyLoadedBlock(error, block) else holder.fadeInAt(animateItem) {
            activity?.let {
                it.postWithDelay(0.1f) {
                    applyLoadedBlock(error, block)
                }
            }
        }

        // Disarms right away in both branches, so a reverse animation plays at most once.
        clearPendingAnimation()
    }

    /**
     * Vertical scroll position in pixels, kept by the scroll listener and exposed as columnCount.
     */
    private var scrollOffset = 0

    /**
     * Runs once per successful edit. The edited metric is located by id among the newly loaded
     * data, and its index doubles as the adapter position. pendingMetricId is always cleared, but
     * pendingProcessId is cleared only when the metric is found.
     */
    private fun animateEditedRow(data: List<ProductMetric2>) {
        if (!awaitingEditResult) return
        awaitingEditResult = false

        val metricIndex = data.indexOfFirst { it.metric.id == pendingMetricId }
        pendingMetricId = null
        if (metricIndex == -1) return
        val processIndex = data[metricIndex].measurements.indexOfFirst { it.processId == pendingProcessId }
        pendingProcessId = null
        (context ?: return).postWithDelay(0.2f) {
            (recyclerView.findViewHolderForAdapterPosition(metricIndex) as? ProductMetric2.MetricViewHolder)?.fadeInAt(processIndex, 200L)
        }
    }

    private fun onRefreshRequested() {
        loadDataForBlock(true)
    }

    /**
     * Only shows the host's progress indicator; the host handles the rest.
     */
    private fun onAddClicked() {
        addRequested = true
        listener?.showProgress()
    }

    /**
     * The fab on a row hands the metric to the host under the key "metric".
     */
    private fun onMetricClick(metric: ProductMetric2, view: View) {
        listener?.showDialog(this, mapOf("metric" to metric.metric))
    }

    /**
     * A request goes out only when a row is highlighted and the new value differs from the current
     * one. For example, current "12.5" with input "12.5" sends nothing. The highlight is cleared
     * in every case.
     */
    private fun onNumericInputResult(result: String) {
        val sectionIndex = highlightSection
        val itemIndex = highlightItem
        if (sectionIndex != -1 && itemIndex != -1 && highlightLabel != result) {
            updateResultRemotely(result, sectionIndex, itemIndex)
        }
        clearHighlight()
    }

    /**
     * Null when detached or when the host has no sampling.
     */
    private fun getBlockMetrics(): List<ProductMetric2>? {
        return listener?.getSampling()?.labResults
    }

    override fun getItemCount2(): Int {
        return getBlockMetrics()?.size ?: 0
    }

    /**
     * Set by showActionList when its sheet opens. -1 and "" mean no row is highlighted.
     */
    private var highlightSection: Int = -1
    private var highlightItem: Int = -1
    private var highlightLabel: String = ""

    private var animateSection = -1
    private var animateItem = -1

    private var reportScroll = true

    fun shouldReportScroll(): Boolean = reportScroll

    private fun clearHighlight() {
        highlightSection = -1
        highlightItem = -1
        highlightLabel = ""
    }

    /**
     * Edit and Reverse are offered according to the measurement's canEdit and canReverse flags.
     * With neither, no sheet appears and the highlight stays unset. The highlight is stored before
     * the sheet opens because both actions read it later. Reverse asks for confirmation before
     * calling reverseBlockLabResults.
     */
    private fun showActionList(
        metric: ProductMetric2,
        sectionIndex: Int,
        index: Int
    ) {
        val result = metric.measurements.getOrNull(index) ?: return
        val options = arrayListOf<Pair<TitleIcon, () -> Unit>>()

        if (result.canEdit) {
            options += (TitleIcon(ViewEffectsUtils.getString(R.string.label_edit), R.drawable.ic_edit_black_24dp, R.color.gold) to {
                openEditMetric(metric.metric, result.value)
            })
        }

        if (result.canReverse) {
            options += (TitleIcon(ViewEffectsUtils.getString(R.string.reverse_button_label), R.drawable.ic_undo_24px, R.color.blue) to {
                activity?.let { context ->
                    DialogHelper.confirmDenySheet(
                        context,
                        ViewEffectsUtils.getString(R.string.remove_sample_label),
                        ViewEffectsUtils.getString(R.string.reverse_button_label),
                        ViewEffectsUtils.getString(R.string.cancel_label),
                        ViewEffectsUtils.getString(R.string.are_you_sure_you_want_to_reverse_sample),
                        true,
                        { reverseBlockLabResults() },
                        {}
                    ).show()
                }
            })
        }

        if (options.isEmpty()) return

        highlightSection = sectionIndex
        highlightItem = index
        highlightLabel = result.value

        context?.let { context ->
            DialogHelper
                .iconActionSheet(
                    context,
                    ViewEffectsUtils.getString(R.string.options_label),
                    null,
                    options
                ).show()
        }

    }

    /**
     * Null data means flashing mode: the queued metric is taken from metadata and rows are flashed
     * as they bind. Otherwise the old sections are kept for comparison, the queued state is
     * dropped, and the row whose metric id matches metadata's queuedMetric is highlighted. The
     * expiry computed above uses the queued metric from before this call, and refreshAdapter
     * recomputes it.
     */
    fun onResultArrived(data: List<ProductMetric2>?, metadata: Map<String, Any>?) {

        val queuedPosition = findLatestResultPosition()
        queuedExpiry = if (queuedPosition == null) null else {
            Date(System.currentTimeMillis() + 3_000)
        }

        if (data == null) {
            this.isFlashing = true
            if (metadata != null) {
                queuedMetric = metadata["queuedMetric"] as? ProductMetric
            }
            refreshAdapter()
            return
        }

        this.isFlashing = false
        val metricId = (metadata?.get("queuedMetric") as? ProductMetric)?.id
        queuedMetricId = metricId
        queuedExpiry = null
        queuedMetric = null
        latestSections = sections

        refreshAdapter()
        updateErrorState()

        // rowIndex is the adapter position, and it is also used below as an index into data.
        val rowIndex = adapter.adapterItems.indexOfFirst {
            it is ProductMetric2 && it.metric.id == metricId
        }

        if (rowIndex == -1) {
            return
        }

        var holder = recyclerView
            .findViewHolderForAdapterPosition(rowIndex) as? ProductMetric2.MetricViewHolder

        val measurements = data[rowIndex].measurements
        val expectedProcId = metadata?.get("processId") as? Int

        val matchIndex = measurements.indexOfFirst {
            it.processId == expectedProcId
        }

        // With no processId in the metadata, the first measurement is used. A given id that is not
        // found yields -1, which skips the selection. For example, id 42 among process ids [40,
        // 42, 45] gives 1.
        val fadeIndex = if (expectedProcId == null) 0 else matchIndex

        (context ?: return).postWithDelay(
            0.2f
        ) {
            when {
                // An off-screen row is scrolled to first, and its holder is looked up again once
                // scrolling settles, because the earlier holder may have been null.
                !recyclerView.isPositionVisible(rowIndex, false, true) -> {
                    recyclerView.scrollToPositionWhenIdle(rowIndex, 200L) {
                        holder = recyclerView
                            .findViewHolderForAdapterPosition(rowIndex) as? ProductMetric2.MetricViewHolder
                        holder?.let { vh ->
                            if (measurements.size > 1 && fadeIndex != -1) {
                                vh.updateSelection(fadeIndex, true)
                            } else if (measurements.size == 1) {
                                // A metric with a single measurement gets a background flash
                                // instead of a selection.
                                vh.itemView.smoothFlashBackground(1000L, 100L)
                            }
                        }
                    }
                }
                fadeIndex == -1 -> Unit
                else -> holder?.updateSelection(fadeIndex, false)
            }
        }

    }

    /**
     * False when there is no listener or no sampling.
     */
    fun isBlockEditable(): Boolean = listener?.getSampling()?.canEditTags ?: false

    private fun updateResultRemotely(result: String, section: Int, item: Int) {
        val metrics = getBlockMetrics() ?: return
        val metric = metrics.getOrNull(section) ?: return
        val metricID  = metric.metric.id
        val measurement = metric.measurements.getOrNull(item)
            ?: return
        val processId = measurement.processId

        val fragmentRef = java.lang.ref.WeakReference(this)

        // On success the pending ids and awaitingEditResult are stored on the fragment before the
        // reload, so the applied result can fade in the edited measurement. On error only a dialog
        // is shown.
        activity?.showFadingOverlay(ApiClient.editBlockSample(processId, metricID, result) { _, error ->
            val fragment = fragmentRef.get() ?: return@editBlockSample
            val registeredActivity = fragment.activity
            if (registeredActivity == null || registeredActivity.isFinishing) return@editBlockSample

            if (error != null) {
                fragment.context?.let {
                    ErrorDialogs.showError(it, error)
                }
                return@editBlockSample
            }

            fragment.pendingProcessId = processId
            fragment.pendingMetricId = metricID
            fragment.awaitingEditResult = true
            fragment.clearAndReload()
        })
    }

    override fun loadDataForBlock(force: Boolean) {
        // The list is made visible even when the method returns on the next line for lack of a
        // block id.
        recyclerView.visibility = View.VISIBLE
        val blockId  = listener?.getSampling()?.blockId ?: return
        // With rows already shown and a queued metric waiting, no request is made and the spinner
        // is stopped.
        if (sections.isNotEmpty() && queuedMetric != null) {
            refreshToggle.isRefreshing = false
            return
        }

        val ref = java.lang.ref.WeakReference(this)
        val request = ApiClient.getBlockTab(blockId) { block, error ->
            val fragment = ref.get() ?: return@getBlockTab
            // The callback acts only while the fragment is reachable and its activity is not
            // finishing. It marks data as loaded, stops the spinner, copies the results into the
            // sampling, hides host progress, and applies the view update.
            fragment.activity?.let {
                if (!it.isFinishing) {
                    fragment.dataLoaded = true
                    fragment.refreshToggle.isRefreshing = false
                    fragment.listener?.getSampling()?.copyLabResultsFrom(block)
                    fragment.listener?.hideProgress()
                    fragment.updateView(error, block)
                }
            }
        }

        // The request is passed to showFadingOverlay only on a first load (no sections) or a
        // forced one. Otherwise only the spinner is stopped.
        if (sections.isEmpty() || force) {
            (context as? Activity)?.showFadingOverlay(request)
            return
        }

        refreshToggle.isRefreshing = false
    }

    public override fun bindItemHolder(
        position: Int,
        holder: RecyclerView.ViewHolder?,
        payload: Int?
    ) {
        super.bindItemHolder(position, holder, payload)

        val domain = adapter.getAdapterItem(position) as? ProductMetric2 ?: return

        if (holder is ProductMetric2.MetricViewHolder) {
            // sectionIndex is used as an index into the flat metrics list, and index is used as
            // the measurement index in showActionList.
            holder.clickListener = { sectionIndex, index ->
                addRequested = false
                val metric = getBlockMetrics()?.getOrNull(sectionIndex)
                if (metric != null) {
                    showActionList(metric, sectionIndex, index)
                }
            }
            // previousMetric comes from the latestSections snapshot at the item's IndexPath tag.
            // It is null when there is no snapshot or the position is missing from it.
            val indexPath = domain.tag as? IndexPath
            val previous = latestSections?.getOrNull(
                indexPath?.section ?: -1
            )?.items?.getOrNull(indexPath?.item ?: -1)
            holder.previousMetric = previous as? ProductMetric2
            holder.bindMetric(domain)
            holder.fab.setOnClickListener {
                onMetricClick(domain, it)
            }
            // Outside flashing mode, binding the queued row once ends the snapshot: queuedMetricId
            // and latestSections are cleared.
            if (!isFlashing) {
                val queued = queuedMetricId
                if (queued != null && queued == domain.metric.id) {
                    queuedMetricId = null
                    latestSections = null
                }
            } else {
                flashLatestRow(holder, domain)
            }
        }
    }

    fun setQueuedMetric(queuedMetric: ProductMetric?) {
        this.queuedMetric = queuedMetric
    }

    fun setScrollOffset(scrollOffset: Int) {
        this.scrollOffset = scrollOffset
    }
    /**
     * columnCount in this class is the scroll offset in pixels, not a column count.
     */
    public override fun getColumnCount(): Int = scrollOffset

    fun setListener(listener: SamplingView?) {
        interactionListener = listener
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only result code 100 is handled; every other code is ignored.
        if (resultCode != 100) return

        when (requestCode) {
            ChooseMetricActivity.GRID_SPAN -> {
                data ?: return
                // The metric and value extras are required, and !! throws if either is missing. A
                // back date of 0 counts as absent and is not forwarded.
                val metric = data.getParcelableExtra<ProductMetric>(ChooseMetricActivity.RESULT_METRIC_KEY)!!
                val value = data.getStringExtra(ChooseMetricActivity.RESULT_VALUE_KEY)!!
                val backDate = data.getLongExtra("NEW_BACK_DATE", 0L)

                listener?.showDialog(this, buildMap<String, Any> {
                    this["metric"] = metric
                    this["value"] = value
                    if (backDate != 0L) this["NEW_BACK_DATE"] = backDate
                })
            }

            // Matches the request code used by openEditMetric. An empty value is ignored.
            NumericInputActivity.getLandscapeColumns() -> {
                data ?: return
                val value = data.getStringExtra("numericInputValue").orEmpty()
                if (value.isNotEmpty()) {
                    onNumericInputResult(value)
                }
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must implement SamplingView; any other context throws.
        if (context is SamplingView) {
            setListener(context)
        } else {
            throw RuntimeException("$context must implement OnBlockFragmentInteractionListener")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            restoring = true
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val layoutManager = LinearLayoutManager(context)

        val ref = java.lang.ref.WeakReference(this)

        val addIcon: Drawable? = androidx.appcompat.content.res.AppCompatResources.getDrawable(requireContext(), R.drawable.ic_plus_colored)


        val binding = ErrorRefreshBinding.inflate(inflater, container, false)

        recyclerView = binding.recycler
        refreshToggle = binding.refreshLayout
        // The refresh spinner travels from 25 dp above the collapsed header height to 15 dp below
        // it. For example, with a collapsed height of 300 px at density 2, it moves from 250 to
        // 330.
        val refreshOffsetStart = BlockActivity.getCollapsedHeightLazyValue() -
                (App.requireCompositionRoot().resources?.let {
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        25f,
                        it.displayMetrics
                    )
                }?.toInt() ?: 25)

        val refreshOffsetEnd = BlockActivity.getCollapsedHeightLazyValue() +
                (App.requireCompositionRoot().resources?.let {
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        15f,
                        it.displayMetrics
                    )
                }?.toInt() ?: 15)

        refreshToggle.setProgressViewOffset(true, refreshOffsetStart, refreshOffsetEnd)

        adapter = SelectableAdapter()
        // Stable ids allow the adapter to keep holders matched to their items across
        // notifyAdapterDataSetChanged.
        adapter.setHasStableIds(true)
        adapter.listener = this
        recyclerView.adapter = adapter
        recyclerView.layoutManager = layoutManager
        recyclerView.setHasFixedSize(true)
        recyclerView.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
        recyclerView.isNestedScrollingEnabled = false
        // The offset accumulates each dy. When dy is 0, it resyncs from
        // computeVerticalScrollOffset, and it is forced to 0 at the top. For example, an offset of
        // 100 with dy 30 gives 130. The host is told the offset through onTabSelected, and the
        // button shows or hides by scroll direction.
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                val atTop: Boolean? = (recyclerView as? ScrollingStateCheckingRecyclerView)?.isAtTop()

                if (dy != 0) {
                    setScrollOffset(columnCount + dy)
                } else {
                    setScrollOffset(recyclerView.computeVerticalScrollOffset())
                }

                if (atTop == true) {
                    setScrollOffset(0)
                }

                if (shouldReportScroll()) listener?.onTabSelected(columnCount)

                onListScrolled(dy > 0)
            }
        })

        // Section headers are 60 dp tall. A row is a header when its tag's item index is 0. The
        // header text is the grouping of the metric at the same position in the flat metrics list.
        val decor = SectionHeaderDecoration(
            App.requireCompositionRoot().resources?.let {
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    60F,
                    it.displayMetrics
                )
            }?.toInt() ?: 60,
            null,
            true,
            true,
            20,
            object : HeaderProvider {
                override fun isHeader(pos: Int): Boolean = ((adapter.getAdapterItem(pos)?.tag as? IndexPath)?.item ?: -1) == 0

                override fun getHeaderText(pos: Int): CharSequence {
                    val block = getBlockMetrics()
                    return block?.getOrNull(pos)?.metric?.grouping.orEmpty()
                }
            }
        )

        recyclerView.addItemDecoration(
            decor
        )
        errorView = binding.errorView
        // Matches the list's top padding so the error view lines up with the list content.
        errorView.setPadding(0, recyclerView.paddingTop, 0, 0)
        // Retrying holds only a weak reference and forces a reload.
        errorView.onActionButtonPressed = {
            ref.get()?.loadDataForBlock(true)
        }
        errorView.error = null

        addButton = binding.button


        addButton.text = ViewEffectsUtils.getString(R.string.add_label)

        addButton.setOnClickListener { onAddClicked() }

        // Throws if the plus icon drawable cannot be loaded.
        binding.button.setCompoundDrawablesWithIntrinsicBounds(addIcon!!.tintDrawable(), null, null, null)

        // The container is the button itself, so it is the button that slides in and out.
        addButtonContainer = binding.button

        // The list's bottom padding is set to the button's layout height so the last rows can
        // scroll clear of the button.
        val newPadding = addButtonContainer.layoutParams.height

        recyclerView.setPadding(
            recyclerView.paddingLeft,
            recyclerView.paddingTop,
            recyclerView.paddingRight,
            newPadding
        )

        // Places the button without animation once it can be drawn: shown for editable blocks,
        // pushed down by its measured height otherwise.
        addButtonContainer.onPreDrawOnce {
            setAddButtonVisible(isBlockEditable(), false)
            false
        }

        return binding.root
    }

    override fun onDetach() {
        super.onDetach()
        setListener(null)
    }

    override fun onResume() {
        super.onResume()
        // restoring is only cleared here.
        if (restoring) restoring = false
        if (getBlockMetrics() == null) return
        // The adapter is rebuilt with item animations off, and they are turned back on after a 0.2
        // delay. This is skipped when the host has no metrics.
        recyclerView.disableItemAnimator()
        refreshAdapter()
        (activity ?: return).postWithDelay(0.2f) {
            recyclerView.enableDefaultItemAnimator()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A swipe to refresh forces a reload through onRefreshRequested.
        refreshToggle.setOnRefreshListener(this::onRefreshRequested)
        refreshToggle.setColorSchemeResources(R.color.gold)
    }
}
