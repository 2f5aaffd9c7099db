/*
 * Displays a product's analysis as a RecyclerView of metric rows, each holding measurement cells,
 * and drives adding, editing and reversing those results through ApiClient. Data arrives either
 * from loadData, which fetches the analysis and routes it through applyUpdatedAnalysis and
 * applyLoadResult, or from the host via onResult into onNewResultArrived, which first shows a
 * loading state and then the finished analysis. Tapping a cell runs showResultActions, which
 * stores the cell in pendingRow, pendingColumn and pendingValue; the edit or reverse path reads
 * those fields, calls the server, then reloads through clearAnalysis. Flags such as
 * animateAfterEdit, hasPendingHighlight, flashMetricId and pendingDeadline carry animation intent
 * across that reload, so bindItemHolder and the post-load steps can fade or flash the right cell.
 * Server callbacks reach the fragment through a WeakReference and stop if it is gone or its
 * activity is finishing.
 */
package com.ixrozo.norvano.fragments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixrozo.norvano.ApiClient
import com.ixrozo.norvano.App
import com.ixrozo.norvano.AppError
import com.ixrozo.norvano.DialogHelper
import com.ixrozo.norvano.ErrorView2
import com.ixrozo.norvano.FragmentActionListener
import com.ixrozo.norvano.R
import com.ixrozo.norvano.RecyclerHost
import com.ixrozo.norvano.RecyclerItemListener
import com.ixrozo.norvano.ReloadableDataLoader
import com.ixrozo.norvano.SelectableAdapter
import com.ixrozo.norvano.getLocalizedString
import com.ixrozo.norvano.postWithDelay
import com.ixrozo.norvano.smoothFlashBackground
import com.ixrozo.norvano.YearAlertPrefs
import com.ixrozo.norvano.activity.ChooseMetricActivity
import com.ixrozo.norvano.activity.NumericInputActivity
import com.ixrozo.norvano.activity.ProductActivity
import com.ixrozo.norvano.customViews.ScrollingStateCheckingRecyclerView
import com.ixrozo.norvano.newConstraintParams
import com.ixrozo.norvano.setGoneWhen
import com.ixrozo.norvano.showFadingOverlay
import com.ixrozo.norvano.tintDrawable
import app.ui.binding.RecyclerScreenBinding
import app.data.ErrorDialogs
import app.form.MapCallback
import app.items.TitleIcon
import app.model2.ProductBatch
import app.model2.ProductBatch2
import app.model2.ProductMetric
import app.model2.ProductMetric2
import app.model2.ProductMetricDataType
import app.model2.ProductMetricEntry
import app.model2.SearchResults2
import app.res.DrawableResolver
import java.lang.ref.WeakReference
import java.util.Date
import com.ixrozo.norvano.ViewEffectsUtils

class ProductAnalysisFragment : Fragment(), RecyclerItemListener
    , MapCallback, RecyclerHost, ReloadableDataLoader {

    // Analysis shown before the current one; bindItemHolder hands its matching row to each holder
    // as previousMetric, and it is dropped once the flashed or queued row has been handled.
    private var previousAnalysis: ProductBatch2? = null
    // One pool shared by the nested recycler of every metric row (see prepareHolder), so cell
    // views can be reused across rows.
    private val viewPool = RecyclerView.RecycledViewPool()
    // Current analysis; null means nothing is loaded or a reload is pending, and loadData(false)
    // only fetches when it is null.
    private var analysis: ProductBatch2? = null
    // Running vertical scroll offset in pixels, kept current by the scroll listener and returned
    // by getColumnCount.
    private var scrollOffset = 0
    lateinit var product: ProductBatch
    private var listener: FragmentActionListener? = null

    lateinit var errorView: ErrorView2
    // True from a null result until the next non-null one in onNewResultArrived; while set,
    // bindItemHolder applies flash and fade effects to rows.
    private var loading = false
    // Moment, 3000 ms after it was set, by which rows fading during a load should be gone; null
    // when no flagged metric is in the analysis.
    private var pendingDeadline: Date? = null
    // Row index of flashMetricId in the current analysis, or -1 when no metric is flagged, no
    // analysis is held or the metric is not among its rows.
    private val metricFlashing: Int
        get() =

            if (flashMetricId == null) -1
            else analysis?.metricDataList?.indexOfFirst { it.metric.id == flashMetricId } ?: -1

    // Metric id from the "queuedMetric" option of a finished result; cleared once its row is bound
    // outside of loading.
    private var queuedMetricId: Int? = null
    // Metric id whose row should flash while a result is loading.
    private var flashMetricId: Int? = null


    private lateinit var recyclerView: ScrollingStateCheckingRecyclerView
    lateinit var adapter: SelectableAdapter

    // Cell the action sheet was opened for and its value at that moment; -1 and an empty value
    // mean nothing is pending.
    private var pendingRow = -1
    private var pendingColumn = -1
    private var pendingValue: String = ""

    // Cell to fade out once the reload after a reverse completes; consumed by
    // applyUpdatedAnalysis.
    private var hasPendingHighlight = false
    private var highlightRow = -1
    private var highlightColumn = -1

    // Set after a successful edit so the reload fades the edited cell back in; pendingResultId
    // holds that cell's processId and pendingMetricId its metric id.
    private var animateAfterEdit = false
    private var pendingResultId: Int? = null
    private var pendingMetricId: Int? = null
    // Set when the analysis came from saved state, so onResume fetches a fresh copy once instead
    // of only redrawing.
    private var analysisRestored = false


    private lateinit var addButtonContainer: View
    // Tracks the slide state so each animation starts only when the state changes.
    private var addButtonVisible = true

    // Slides the add button out while scrolling down and back in when scrolling up;
    // canScrollVertically(1) false means nothing is left below, so a hidden button also returns at
    // the end of the list.
    private fun animateAddButton(scrollingDown: Boolean) {
        if (scrollingDown && addButtonVisible) {
            // Hide with slide-down animation
            addButtonContainer.animate()
                .translationY(addButtonContainer.height.toFloat())
                .setDuration(250)
                .start()
            addButtonVisible = false
        } else if ((!scrollingDown || !recyclerView.canScrollVertically(1)) && !addButtonVisible) {
            // Show again with slide-up animation
            addButtonContainer.animate()
                .translationY(0f)
                .setDuration(250)
                .start()
            addButtonVisible = true
        }
    }

    // Must run before any fetch, since product is lateinit and the fetch, edit, reverse and
    // metric-choice paths all read it.
    fun bindProduct(data: ProductBatch) {
        this.product = data

    }

    // Takes a result from the host: null starts a loading state, non-null replaces the analysis
    // and brings the row for the "queuedMetric" option into view. With a "processId" option the
    // matching measurement is selected, otherwise column 0; a processId not found in the row gives
    // -1 and selects nothing.
    fun onNewResultArrived(y: ProductBatch2?, options: Map<String, Any?>?) {
        if (y != null) {
            loading = false

            this.queuedMetricId = (options?.get("queuedMetric") as? ProductMetric)?.id
            this.pendingDeadline = null
            this.flashMetricId = null
            // Keep the outgoing analysis so rebound holders can compare against it.
            previousAnalysis = analysis

            analysis = y
            adapter.set(y.metricDataList)
            updateErrorView(null)

            val r = y.metricDataList.indexOfFirst { it.metric.id == queuedMetricId }
            // Nothing more to do when the queued metric is not among the new rows.
            if (r == -1) return

            var holder = recyclerView.findViewHolderForAdapterPosition(r) as?
                    ProductMetric2.MetricViewHolder
            val measurements = y.metricDataList[r].measurements
            val processId = options?.get("processId") as? Int
            // e.g. measurements with processIds [7, 9] and option processId 9 give column 1; no
            // processId option gives column 0.
            val column = if (processId == null) 0
            else measurements.indexOfFirst { it.processId == processId }

            val ctx = context ?: return
            ctx.postWithDelay(0.2f) {
                if (!recyclerView.isPositionVisible(
                        r,
                        false,
                        includeFullyVisible = true
                    )
                ) {
                    // An off-screen row has no holder yet, so it is looked up again after
                    // scrolling; a single measurement flashes the whole row, several select the
                    // chosen column.
                    recyclerView.scrollToPositionWhenIdle(r, 200)
                    {
                        holder = recyclerView.findViewHolderForAdapterPosition(r) as?
                                ProductMetric2.MetricViewHolder
                        holder?.let {
                            if (measurements.size > 1 && column != -1) {
                                it.updateSelection(column, true)
                            } else if (measurements.size == 1) it.itemView.smoothFlashBackground(
                                1000,
                                100
                            )
                        }
                    }
                } else if (column != -1) {
                    //update
                    holder?.updateSelection(column, false)
                }
            }

            return
        }

        // Loading path: remembers the metric to flash, starts a 3000 ms fade window only if that
        // metric is found, empties the list and scrolls to the metric after postWithDelay(0.35f).
        loading = true


        if (options != null) {
            flashMetricId =
                (options["queuedMetric"] as? ProductMetric)?.id
        }
        // metricFlashing reads the analysis still held here, so the check is against the rows
        // shown before this load.
        pendingDeadline = if (metricFlashing != -1) Date(
            System.currentTimeMillis() + 3000
        ) else null
        adapter.clear()


        val ctx = context ?: return
        ctx.postWithDelay(0.35f) {
            scrollToFlashedMetric()
        }


    }

    // Boolean metrics are answered in a two-choice sheet whose buttons feed trueValue or
    // falseValue to applyNumericInput; every other type opens NumericInputActivity, whose reply
    // returns through onActivityResult under the request code from getLandscapeColumns().
    private fun startEditResult(metric: ProductMetric, value: String) {
        context?.let { ctx ->
            val dataType = metric.dataType
            when (dataType) {
                is ProductMetricDataType.BooleanType -> {
                    val title: String = ViewEffectsUtils.getString(R.string.askFor)
                    val cancel: String = ViewEffectsUtils.getString(R.string.cancel)
                    DialogHelper.confirmDenySheet(
                        ctx,
                        title,
                        dataType.trueDisplayValue,
                        dataType.falseDisplayValue,
                        cancel,
                        true,
                        { applyNumericInput(dataType.trueValue) },
                        { applyNumericInput(dataType.falseValue) }
                    ).show()
                }

                else ->

                    // Edit the value in the numeric input screen
                    startActivityForResult(
                        NumericInputActivity.createMetricIntent(
                            ctx,
                            metric, product.subtype,
                            NumericInputActivity.InputMode.Metric,
                            false,
                            0,
                            false,
                            NumericInputActivity.MetricMode.Edit,
                            false,
                            value
                        ),
                        NumericInputActivity.getLandscapeColumns()
                    )
            }


        }
    }

    // Holders are reused, so any running fade is cancelled first; the flashed metric's row flashes
    // and then clears flashMetricId and previousAnalysis, while other rows fade out over whatever
    // is left of pendingDeadline.
    private fun bindRowHighlight(holder: ProductMetric2.MetricViewHolder, metricRow: ProductMetric2) {
        holder.cancelFade()
        if (flashMetricId == metricRow.metric.id) {
            // flash the row of the queued metric
            holder.itemView.smoothFlashBackground(
                1000,
                250
            ) {
                flashMetricId = null
                previousAnalysis = null
            }
        } else if (pendingDeadline != null) {
            val deadline = pendingDeadline!!.time
            val now = System.currentTimeMillis()
            // e.g. bound 1200 ms after a 3000 ms deadline was set, remaining is 1800 and the row
            // fades over 1800 ms; bound after the deadline, it is left alone.
            val remaining = deadline - now
            if (remaining > 0) {
                holder.fadeOut(remaining)
            }
        }
    }

    // Sends the value only when a cell is pending and the value differs from the one the sheet
    // opened with; the pending cell is cleared in every case.
    private fun applyNumericInput(value: String) {
        if (pendingRow != -1 && pendingColumn != -1 && pendingValue != value) {
            updateResultValue(value, pendingRow, pendingColumn)
        }
        clearPendingValues()
    }

    // Fetches the metric list and opens ChooseMetricActivity with it under request code GRID_SPAN;
    // on failure ProductActivity.launch receives the error instead. The cast requires listMetrics
    // to deliver a SearchResults2.
    private fun onAddButtonPressed() {
        val weakRef = WeakReference(this)
        (context as? Activity)?.let { activity ->
            activity.showFadingOverlay(
                ApiClient.listMetrics { metrics, error ->
                    val fragment = weakRef.get() ?: return@listMetrics
                    val ctx = fragment.context ?: return@listMetrics
                    val act = fragment.activity ?: return@listMetrics
                    if (act.isFinishing) return@listMetrics

                    if (metrics != null && error == null) {

                        fragment.startActivityForResult(
                            ChooseMetricActivity.createIntent(
                                ctx,
                                (metrics as SearchResults2).items,
                                YearAlertPrefs.MetricsType.Product,
                                fragment.product.subtype
                            ),
                            ChooseMetricActivity.GRID_SPAN
                        )

                    } else {

                        ProductActivity.launch(ctx, error)

                    }
                }
            )
        }
    }

    // Redraws from the held analysis, restarting the 3000 ms fade window only when the flagged
    // metric is present, and scrolls to it after a delay; without an analysis the list is emptied.
    private fun refreshAdapter() {
        if (analysis != null) {
            pendingDeadline =
                if (metricFlashing == -1) null else Date(System.currentTimeMillis() + 3000)
            adapter.set(analysis!!.metricDataList)
            context?.let { ctx ->
                ctx.postWithDelay(0.35f) {
                    scrollToFlashedMetric()
                }
            }
        } else {
            adapter.clear()

        }


    }

    // An empty list is hidden (INVISIBLE keeps its layout space) and the error view shows the
    // failure, or the no-connection state when no error was passed; otherwise the error view is
    // cleared.
    private fun updateErrorView(error: AppError?) {
        if (adapter.itemCount == 0) {
            recyclerView.visibility = View.INVISIBLE
            errorView.error =
                if (error != null) ErrorView2.ErrorState.Failure(error) else
                    ErrorView2.ErrorState.NoConnection()
        } else {
            recyclerView.visibility = View.VISIBLE
            errorView.error = null
        }

    }

    // Order matters: the adapter must hold the new rows before updateErrorView checks itemCount,
    // and animateAfterEditingResult looks up holders by the new row indexes.
    private fun applyLoadResult(error: AppError?, newAnalysis: ProductBatch2?) {
        refreshAdapter()
        updateErrorView(error)
        animateAfterEditingResult(newAnalysis)

    }

    // Dropping the analysis makes the following loadData(true) fetch from the server and redraw.
    private fun clearAnalysis() {
        analysis = null
        loadData(true)
    }

    private fun clearPendingValues() {
        pendingRow = -1
        pendingColumn = -1
        pendingValue = ""
    }

    private fun clearHighlight() {
        highlightColumn = -1
        highlightRow = -1
        hasPendingHighlight = false
    }

    // Requires a cell chosen in showResultActions; marks it for a fade-out after the reload, then
    // asks the server to reverse that measurement. On error the mark is cleared and a dialog
    // shown; on success the analysis is reloaded.
    private fun reverseLastResult() {
        if (pendingRow == -1 || pendingColumn == -1) return

        // Defer fading until after reload completes
        hasPendingHighlight = true
        highlightRow = pendingRow
        highlightColumn = pendingColumn

        val cell = analysis?.metricDataList?.getOrNull(pendingRow) ?: return
        val metricId = cell.metric.id
        val processId = (cell.measurements.getOrNull(pendingColumn) ?: return).processId
        val weakRef = WeakReference(this)
        activity?.let { activity ->
            activity.showFadingOverlay(
                ApiClient.reverseAnalysis(
                    product = product,
                    processId = processId,
                    metricId = metricId
                ) { _, error ->
                    val fragment = weakRef.get() ?: return@reverseAnalysis
                    val act = fragment.activity ?: return@reverseAnalysis
                    if (act.isFinishing) return@reverseAnalysis

                    if (error != null) {

                        fragment.clearHighlight()
                        ErrorDialogs.showError(act, error)
                    } else fragment.clearAnalysis()
                }
            )

        }
        // Row and column were already copied into the highlight fields and the request, so the
        // pending cell is cleared without waiting for the reply.
        clearPendingValues()

    }

    // Scrolls by the distance from the current position to the flagged row, taking rows as 180dp
    // tall; if the metric is flagged but absent from the analysis, an info dialog is shown and the
    // flag dropped.
    private fun scrollToFlashedMetric() {
        if (analysis == null) return

        val metricIndex = metricFlashing

        if (metricIndex != -1) {
            val context = App.compositionRoot.resources
            val rowHeightPx = context?.let {
                // 180dp converted to px
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    180f,
                    it.displayMetrics
                ).toInt()
            } ?: 180 // fallback height
            // e.g. index 3 at density 2.0 gives 360 px rows, a target of 1080 px, less
            // columnCount.
            val y = (metricIndex * rowHeightPx) - columnCount


            recyclerView.smoothScrollBy(
                0,
                y,
                DecelerateInterpolator(2.0f)
            )
        } else if (flashMetricId != null) {
            context?.let { ctx ->
                DialogHelper.infoDialog(
                    ctx,
                    ViewEffectsUtils.getString(
                        R.string.error_metric_not_added
                    ),
                    ViewEffectsUtils.getString(
                        R.string.action_refresh_data
                    )
                ).show()

            }
            flashMetricId = null
        }
    }

    // w is the metric row, i its row index and i1 the measurement column; entries are offered only
    // as the measurement allows, and the cell becomes pending only when at least one entry exists.
    private fun showResultActions(
        w: ProductMetric2,
        i: Int,
        i1: Int
    ) {
        val x = w.measurements.getOrNull(i1) ?: return

        val titleIcons = mutableListOf<Pair<TitleIcon, () -> Unit>>()

        if (x.canEdit) {
            titleIcons += Pair(TitleIcon(
                ViewEffectsUtils.getString(R.string.edit_result),
                R.drawable.ic_edit,
                R.color.widgetTintPrimary
            ), {
                startEditResult(w.metric, x.value)
            })
        }

        if (x.canReverse) {
            titleIcons += Pair(TitleIcon(
                ViewEffectsUtils.getString(R.string.reverse),
                R.drawable.ic_reverse,
                R.color.widgetTintSecondary
            ), {
                activity?.let { act ->
                    val title = ViewEffectsUtils.getString(R.string.action_reverse)
                    val message = ViewEffectsUtils.getString(R.string.reverse_last_reading)
                    // The reverse runs only after the user confirms in this second sheet;
                    // cancelling does nothing.
                    DialogHelper.confirmDenySheet(
                        act,
                        title,
                        ViewEffectsUtils.getString(R.string.reverse),
                        ViewEffectsUtils.getString(R.string.cancel_reverse),
                        message,
                        true,
                        { reverseLastResult() },
                        {}
                    ).show()
                }
            })
        }

        if (titleIcons.isEmpty()) return

        pendingRow = i
        pendingColumn = i1
        pendingValue = x.value
        context?.let { ctx ->
            DialogHelper.iconActionSheet(
                ctx,

                ViewEffectsUtils.getString(R.string.actionForMetric),
                null,
                titleIcons
            ).show()
        }


    }

    // Sends the edited value for one measurement; on success it records the metric id and
    // processId and sets animateAfterEdit before reloading, so the reload can fade that cell back
    // in.
    private fun updateResultValue(value: String, rowIndex: Int, columnIndex: Int) {

        val cell = analysis?.metricDataList?.getOrNull(rowIndex) ?: return
        val metricId = cell.metric.id
        val processId = (cell.measurements.getOrNull(columnIndex) ?: return).processId
        val wr = WeakReference(this)
        activity?.let {
            it.showFadingOverlay(
                ApiClient.editAnalysis(
                    product = product,
                    processId = processId,
                    metricId = metricId,
                    value = value
                ) { _, error ->
                    val fragment = wr.get() ?: return@editAnalysis
                    val act = fragment.activity ?: return@editAnalysis
                    if (act.isFinishing) return@editAnalysis
                    if (error != null) ErrorDialogs.showError(act, error)
                    else {
                        fragment.pendingResultId = processId
                        fragment.pendingMetricId = metricId
                        fragment.animateAfterEdit = true
                        fragment.clearAnalysis()
                    }
                }
            )
        }


    }


    // After a reverse, the marked cell fades out before the new data is applied; if its row has no
    // holder on screen, the data is applied at once. The highlight is cleared right away, before
    // any fade finishes.
    private fun applyUpdatedAnalysis(error: AppError?, newAnalysis: ProductBatch2?) {
        if (hasPendingHighlight && highlightRow != -1 && highlightColumn != -1) {
            val holder =
                recyclerView.findViewHolderForAdapterPosition(highlightRow) as?
                        ProductMetric2.MetricViewHolder
            if (holder == null) applyLoadResult(error, newAnalysis)
            holder?.fadeOutAt(highlightColumn) {
                activity?.let { act ->
                    act.postWithDelay(0.1f) {
                        applyLoadResult(
                            error,
                            newAnalysis
                        )
                    }
                }
            }

            clearHighlight()
        } else applyLoadResult(error, newAnalysis)


    }

    // Runs once per successful edit: finds the edited row and cell by metric id and processId in
    // the new analysis and fades the cell in after postWithDelay(0.2f). A metric no longer present
    // ends the step; a processId not found yields -1, which is passed to fadeInAt.
    private fun animateAfterEditingResult(newAnalysis: ProductBatch2?) {
        if (animateAfterEdit) {
            animateAfterEdit = false

            newAnalysis?.let {

                val updatedMetricRowIndex = it.metricDataList.indexOfFirst { row ->
                    row.metric.id == pendingMetricId
                }

                pendingMetricId = null
                if (updatedMetricRowIndex == -1) return
                val updatedContextIndex =
                    it.metricDataList[updatedMetricRowIndex].measurements.indexOfFirst { ctx ->
                        ctx.processId == pendingResultId
                    }
                pendingResultId = null
                context?.let { ctx ->
                    ctx.postWithDelay(0.2f) {
                        val fragmentHolder =
                            recyclerView.findViewHolderForAdapterPosition(
                                updatedMetricRowIndex
                            ) as?
                                    ProductMetric2.MetricViewHolder

                        fragmentHolder?.fadeInAt(updatedContextIndex, 200)
                    }
                }

            }

        }
    }

    // Binds each metric row: the click listener resolves the row from the current analysis at
    // click time, the row gets its previous version for comparison, and the fab reports the metric
    // to the host under "metric". Outside loading, binding the queued metric's row clears the
    // queue and previousAnalysis; during loading, bindRowHighlight applies flash or fade.
    override fun bindItemHolder(
        i: Int,
        holder: RecyclerView.ViewHolder?,
        cellIndex: Int?
    ) {
        super<RecyclerItemListener>.bindItemHolder(i, holder, cellIndex)

        if (holder is ProductMetric2.MetricViewHolder) {
            holder.clickListener = { r, c ->
                val metricItem = analysis?.metricDataList?.getOrNull(
                    r
                )
                if (metricItem != null) {
                    showResultActions(
                        metricItem,
                        r,
                        c

                    )
                }


            }
            analysis?.metricDataList?.getOrNull(i)?.let { m1_ ->

                holder.previousMetric = previousAnalysis?.metricDataList?.getOrNull(i)
                holder.bindMetric(m1_)
                holder.fab.setOnClickListener {
                    listener?.onFragmentResult(this, mapOf("metric" to m1_.metric))
                }
                if (!loading) {
                    if (queuedMetricId == m1_.metric.id) {
                        queuedMetricId = null
                        previousAnalysis = null
                    }
                } else bindRowHighlight(holder, m1_)
            }


        } else

            if (holder is ProductMetricEntry.ViewHolder) {
                if (cellIndex != null) {
                    val position = holder.adapterPosition
                    val m1 = analysis?.metricDataList?.get(cellIndex)
                    val position1 = m1?.measurements?.get(position)


                }


            }
    }

    override fun getItemCount2(): Int = analysis?.metricDataList?.size ?: 0
    // Reports the scroll offset tracked by the scroll listener.
    override fun getColumnCount(): Int = scrollOffset

    override fun getRecyclerView(): RecyclerView = recyclerView

    // Only drops the analysis; nothing is fetched until loadData runs.
    override fun refresh() {
        analysis = null
    }

    // Hooks each metric row's inner recycler to the shared pool; other holder types yield null.
    override fun prepareHolder(holder: RecyclerView.ViewHolder): RecyclerView.ViewHolder? {
        return when (holder) {
            is ProductMetric2.MetricViewHolder -> {
                holder.recycler.setRecycledViewPool(viewPool)
                holder
            }


            else -> null
        }

    }

    // The cast throws for anything other than a ProductBatch.
    override fun submit(o: Any?) {
        bindProduct(o as ProductBatch)
    }

    // Keys are turned into strings with toString so onNewResultArrived can read "queuedMetric" and
    // "processId".
    override fun onResult(o: Any?, options: MutableMap<Any?, Any?>?) {
        onNewResultArrived(o as ProductBatch2?, options?.mapKeys { it.key.toString() })
    }

    // Fetches unless an analysis is held and fresh is false; the context must be an Activity. The
    // reply replaces analysis even when null, hides the add-button container when the analysis
    // disallows adding, and goes through applyUpdatedAnalysis.
    override fun loadData(fresh: Boolean) {
        recyclerView.visibility = View.VISIBLE
        if (analysis != null && !fresh) {
            analysis?.metricDataList?.let {
                it.size
                adapter.itemCount
            }
        } else {
            val weakRef = WeakReference(this)
            (context as Activity).showFadingOverlay(
                    ApiClient.getAnalysis(product) { newAnalysis, error ->
                        val fragment = weakRef.get() ?: return@getAnalysis
                        val act = fragment.activity ?: return@getAnalysis
                        if (act.isFinishing) return@getAnalysis
                        fragment.analysis = newAnalysis
                        fragment.addButtonContainer.setGoneWhen(
                            newAnalysis != null && !newAnalysis.canAddResult
                        )
                        fragment.applyUpdatedAnalysis(error, newAnalysis)

                    })

        }

    }

    // Only result code 100 is handled. A metric choice is forwarded to the host as "metric" and
    // "value", plus "NEW_BACK_DATE" when that extra is non-zero; both metric and value extras must
    // be present. A numeric reply with a non-empty value goes to applyNumericInput.
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        if (resultCode == 100) {

            if (intent != null)
                when (requestCode) {
                    ChooseMetricActivity.GRID_SPAN -> {
                        val options = mutableMapOf<String, Any>()
                        val k1 =
                            intent.getParcelableExtra<ProductMetric>(
                                ChooseMetricActivity.RESULT_METRIC_KEY
                            )!!
                        val s =
                            intent.getStringExtra(ChooseMetricActivity.RESULT_VALUE_KEY)!!
                        val third =
                            intent.getLongExtra("NEW_BACK_DATE", 0)
                        options["metric"] = k1
                        options["value"] = s
                        if (third != 0L) options["NEW_BACK_DATE"] =
                            third

                        listener?.onFragmentResult(this, options)
                    }

                    NumericInputActivity.getLandscapeColumns() -> {
                        val s =
                            intent.getStringExtra("numericInputValue")

                        if ((s?.length ?: 0) > 0) {
                            applyNumericInput(s ?: "")
                        }
                    }
                }

        }

    }


    // The host must implement FragmentActionListener, or attaching throws.
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is FragmentActionListener) {
            listener = context
        } else {
            throw RuntimeException(
                "$context must implement OnProductFragmentInteractionListener"
            )
        }
    }

    // The product comes from the arguments set by newInstance; a saved analysis is restored and
    // flagged so onResume reloads it.
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        arguments?.let {

            it.getParcelable<ProductBatch>(
                "productForAnalysisFm"
            )?.let { p -> product = p }
        }
        // Restore the persisted analysis if available
        bundle?.let {
            if (it.containsKey("analysis")) {
                analysis = it.getParcelable("analysis")
                analysisRestored = true
            }
        }
    }


    // Builds the list with a vertical linear layout and stable ids, an error view added as the
    // first child and pinned to all four edges, and an add button whose container both slides with
    // scrolling and sets the bottom padding.
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        bundle: Bundle?
    ): View? {
        val ctx = context
        val layoutManager = LinearLayoutManager(ctx)

        val weakRef = WeakReference(this@ProductAnalysisFragment)
        val addDrawable = DrawableResolver.getDrawable(requireContext(), R.drawable.ic_add)

        val binding = RecyclerScreenBinding.inflate(inflater, container, false)

        recyclerView = binding.listView


        adapter = SelectableAdapter()
        adapter.listener = this
        adapter.setHasStableIds(true)
        recyclerView.adapter = adapter
        recyclerView.layoutManager = layoutManager
        recyclerView.setHasFixedSize(true)

        // Block focus on descendants
        recyclerView.descendantFocusability =
            (ViewGroup.FOCUS_AFTER_DESCENDANTS
                    or ViewGroup.FOCUS_BLOCK_DESCENDANTS)


        recyclerView.isNestedScrollingEnabled = false


        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(
                recyclerView: RecyclerView,
                dx: Int,
                dy: Int
            ) {
                super.onScrolled(recyclerView, dx, dy)
                // RecyclerView reports dy 0 after a layout change, so the offset is then read back
                // from the view instead of summed.
                this@ProductAnalysisFragment.scrollOffset =
                    if (dy != 0) scrollOffset + dy else recyclerView.computeVerticalScrollOffset()

                // The host is told the updated offset on every scroll event.
                listener?.onTabSelected(columnCount)

                animateAddButton(dy > 0)
            }

        })


        errorView = ErrorView2(requireContext())


        binding.contentLayout.addView(
            errorView, 0,
            errorView.newConstraintParams()
        )

        errorView.run {
            val lp = ConstraintSet()

            val parent = parent as? ConstraintLayout


            if (parent != null) {
                // Clone current ConstraintSet from parent
                lp.clone(parent)

                // Connect top, left, right and bottom to the parent
                lp.connect(
                    id,
                    ConstraintSet.TOP,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.TOP,
                    0
                )
                lp.connect(
                    id,
                    ConstraintSet.LEFT,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.LEFT,
                    0
                )
                lp.connect(
                    id,
                    ConstraintSet.RIGHT,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.RIGHT,
                    0
                )
                lp.connect(
                    id,
                    ConstraintSet.BOTTOM,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.BOTTOM,
                    0
                )

                // Apply the constraints
                lp.applyTo(parent)
            }
        }

        // Retry only refetches when no analysis is held, since loadData(false) otherwise keeps the
        // current one.
        errorView.onActionButtonPressed = {
            weakRef.get()?.loadData(false)
        }
        errorView.error = null

        // Bottom padding equal to the add-button container's height lets the last rows scroll
        // clear of it; the error view gets the same insets.
        val offset = binding.emptyLayout.layoutParams.height
        recyclerView.setPadding(
            recyclerView.paddingLeft,
            recyclerView.paddingTop,
            recyclerView.paddingRight,
            offset
        )
        errorView.setPadding(0, recyclerView.paddingTop, 0, offset)

        binding.actionButton.text = ViewEffectsUtils.getString(
            R.string.addNewResult
        )

        binding.actionButton.setOnClickListener {
            onAddButtonPressed()
        }
        binding.actionButton.setCompoundDrawablesWithIntrinsicBounds(
            addDrawable!!.tintDrawable(),
            null,
            null,
            null
        )

        addButtonContainer = binding.emptyLayout




        return binding.root
    }



    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onResume() {
        super.onResume()
        // A restored analysis is refetched once; otherwise a held analysis is redrawn, which also
        // restarts any flash scroll.
        if (analysisRestored) {
            analysisRestored = false
            loadData(true)
        } else if (analysis != null) {
            refreshAdapter()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Read back under the same key in onCreate.
        if (analysis != null) {
            outState.putParcelable("analysis", analysis)
        }

    }

    companion object {
        /**
         * Stores the product under the argument key that onCreate reads.
         */
        fun newInstance(param1: ProductBatch) =
            ProductAnalysisFragment().apply {

                arguments = Bundle().apply {
                    putParcelable("productForAnalysisFm", param1)
                }
            }
    }
}
