/*
 * Shows the assessment summaries held on the host's sampling object as a list grouped under
 * vintage headers, and lets the user open or add assessments. loadDataForBlock fetches summaries
 * from the sampling's endpoint, copies them into the sampling object, rebuilds the adapter from
 * it, then scrolls to and flashes any pending assessment id. Tapping a viewable row fetches its
 * details: complete details go to the host listener, incomplete ones open the editor activity.
 * When the editor returns an added id, that id becomes pending and the list reloads, so the new
 * row is highlighted. Network callbacks hold only a WeakReference and do nothing once the activity
 * is gone or finishing.
 */
package com.ixrozo.norvano.fragments

import com.mikepenz.fastadapter.GenericItem
import android.content.Intent
import android.graphics.Rect
import android.util.TypedValue
import android.view.View
import androidx.annotation.MainThread
import androidx.recyclerview.widget.DefaultItemAnimator
import app.ui.binding.ErrorListBinding
import app.form.BooleanCallback
import com.ixrozo.norvano.ApiClient
import com.ixrozo.norvano.App
import com.ixrozo.norvano.AppError
import com.ixrozo.norvano.DialogHelper
import com.ixrozo.norvano.HostProvider
import com.ixrozo.norvano.R
import com.ixrozo.norvano.activity.AddBlockAssessmentActivity
import com.ixrozo.norvano.activity.SamplingView
import com.ixrozo.norvano.smoothFlashBackground
import com.ixrozo.norvano.fragments.common.RefreshableListBottomButtonFragment
import com.ixrozo.norvano.getResString
import com.ixrozo.norvano.postWithDelay
import com.ixrozo.norvano.showFadingOverlay
import app.data.ErrorDialogs
import app.forms.HeaderProvider
import app.forms.SectionHeaderDecoration
import app.history.model.BlockHistoryDetails
import app.history.model.BlockHistoryModel
import java.lang.ref.WeakReference
import network.RequestHandle
import app.ui.visibleRectOf

class BlockAssessmentHistoryFragment : RefreshableListBottomButtonFragment(),
    HostProvider<SamplingView>,
    BooleanCallback
{
    // Set by setPendingAssessmentId or onActivityResult, and consumed after the next list load
    // completes.
    private var pendingAssessmentId: Int? = null        // stores ID to navigate to
    // Handle of the in-flight list load, cancelled before each new load and in onPause.
    private var pendingRequest: RequestHandle? = null
    // Cancelled before each new details fetch.
    private var detailsRequest: RequestHandle? = null
    private var resumeRefreshPending = false
    private var bottomButtonEnabled = false
    // Makes onHistoryRefresh fire once, after the first load completes, even when that load
    // failed.
    private var firstLoad = true
    private var initFlag = true

    override val hostListener: SamplingView? get() = getListener() as? SamplingView

    // False whenever there is no host or sampling.
    override val isBottomButtonEnabled: Boolean
        get() = hostListener?.sampling?.canAddAssessment == true

    override val bottomButtonTextRes: Int
        get() = R.string.add_observation

    override val screenTitle: String?
        get() = null

    override val navIconRes: Int?
        get() = null

    override fun shouldShowOptionsMenu(): Boolean = bottomButtonEnabled

    override fun onBottomButtonPressed() { onAddObservationClicked() }

    // Read live from the host on every access, so the list always reflects whatever the sampling
    // object currently holds.
    private val assessments: List<BlockHistoryModel>?
        get() = hostListener?.sampling?.assessmentSummaries

    fun setPendingAssessmentId(assessmentId: Int) { this.pendingAssessmentId = assessmentId }

    internal fun findIndexByAssessmentIdAndScrollToPosition(assessmentId: Int, delay: Float = 0.5f) {
        // Searches the adapter items, not the summaries, so the list must already be reloaded;
        // e.g. an id at adapter index 3 scrolls to 3 and then flashes that row once scrolling is
        // idle.
        val index = listAdapter.adapterItems.indexOfFirst { it is BlockHistoryModel && it.assessmentId == assessmentId }
        val targetPosition = index
        // Cleared even when no row matches, so a missing id is not retried on later loads.
        pendingAssessmentId = null
        if (targetPosition != -1) {
            parentActivity?.postWithDelay(delay) {
                recyclerView.scrollToPositionWhenIdle(targetPosition, 200L) {
                    // The holder can be null if the row is not laid out, in which case no flash
                    // happens.
                    val holder = recyclerView.findViewHolderForAdapterPosition(targetPosition)
                    (holder as? BlockHistoryModel.HistoryViewHolder)?.let { it.itemView.smoothFlashBackground() }
                }
            }
        }

    }

    private fun getHistoryDetails(assessmentId: Int, endpoint : String){
        val fragmentRef = WeakReference(this)
        // The fragment is held weakly so a pending request does not keep it alive after it is
        // destroyed.
        val detailsCallback: (BlockHistoryDetails?, AppError?) -> Unit = callback@{ details, error ->
            val fragment = fragmentRef.get() ?: return@callback
            val currentActivity = fragment.activity
            if (currentActivity == null || currentActivity.isFinishing) return@callback

            // Success needs both a result and no error; the completeness flag decides between the
            // host listener and the editor.
            if (error == null && details != null) {
                if (details.isComplete) {
                    fragment.notifyListener(details)
                } else {
                    fragment.openBlockAssessmentEditor(details)
                }
                return@callback
            }

            // Any other outcome, including a null result with no error, goes to the error dialog.
            val safeContext = fragment.context ?: return@callback
            ErrorDialogs.showError(safeContext, error)
        }
        // Cancelling the previous fetch keeps a slow earlier response from acting after a newer
        // tap.
        detailsRequest?.cancel()
        detailsRequest = null

        detailsRequest = parentActivity?.showFadingOverlay(
            ApiClient.getById(
                id = assessmentId,
                endpoint = endpoint,
                callback = detailsCallback
            )
        )
    }
    private fun openBlockAssessmentEditor(details: BlockHistoryDetails){
        val act = parentActivity ?: return

        // The editor's result comes back through onActivityResult under the same request code.
        startActivityForResult(
            AddBlockAssessmentActivity.createIntent(
                context = act,
                blockAssessmentDetails=details,
            ),AddBlockAssessmentActivity.getRequestCode()
        )
    }
    private fun notifyListener(details: BlockHistoryDetails){
        (hostListener as? IBlockAssessmentHistoryFragmentListener)?.onAssessmentSelected(details)
    }

    companion object {
       fun newInstance():BlockAssessmentHistoryFragment{
           return BlockAssessmentHistoryFragment()
       }
    }

    // Counts from the sampling's summaries, and is 0 when there is no host or sampling.
    override fun getItemCount2(): Int = hostListener?.sampling?.assessmentSummaries?.size ?: 0

    override fun onBindingCreated(binding: ErrorListBinding) {
        super.onBindingCreated(binding)

        (recyclerView.itemAnimator as DefaultItemAnimator).supportsChangeAnimations = false
        val provider = object : HeaderProvider {
            override fun isHeader(position: Int): Boolean {
                // Positions index the summaries directly, relying on resetAdapter adding them in
                // the same order; e.g. vintages 2023, 2023, 2022 give headers at positions 0 and
                // 2.
                return if (position == 0) true else assessments?.getOrNull(position)?.vintage != assessments?.getOrNull(position - 1)?.vintage
            }
            // Falls back to empty header text when the position has no summary or no vintage.
            override fun getHeaderText(position: Int): CharSequence = assessments?.getOrNull(position)?.vintage ?: ""
        }
        recyclerView.addItemDecoration(
            SectionHeaderDecoration(
                padding =App.run {
                                // Converts 60dp to pixels, and uses a plain 60 when no resources
                                // are available.
                                compositionRoot.resources?.let { resources ->
                                    TypedValue.applyDimension(
                                        TypedValue.COMPLEX_UNIT_DIP,
                                        60f,
                                        resources.displayMetrics
                                    ).toInt()
                                }?:60
                    },
                null,
                true,
                true,
                20,
                sectionCallback = provider
            )
        )
    }

    override fun onAdapterItemClicked(item: GenericItem, position: Int): Boolean {
        // Returns true for any viewable row, even one without a view endpoint, which then triggers
        // no fetch.
        return if (item is BlockHistoryModel && item.canView){
            item.viewEndpoint?.let { getHistoryDetails( item.assessmentId, it) }
            true
        } else false
    }

    @MainThread
    override fun onErrorRetry() {
        loadDataForBlock(true)
    }

    @MainThread
    override fun onRefreshData() {
        loadDataForBlock(true)
    }

    override fun loadDataForBlock(refresh: Boolean) {

        // The list is made visible before the early returns, so it shows even when no load starts.
        recyclerView.visibility = View.VISIBLE
        val sampling = hostListener?.sampling ?: return
        val endpoint = sampling.assessmentsEndpoint ?: return

        pendingRequest?.cancel()
        pendingRequest = null
        val fragmentRef = WeakReference(this)
        // Inside the callback, the list must be reloaded before the pending-id scroll, because
        // that search reads the adapter items.
        pendingRequest = ApiClient.getByPath(endpoint) { payload, error ->
            val fragment = fragmentRef.get() ?: return@getByPath
            val currentActivity = fragment.activity
            if (currentActivity == null || currentActivity.isFinishing) return@getByPath
            fragment.refreshToggle.isRefreshing = false
            fragment.hostListener?.sampling?.copyAssessmentSummariesFrom(payload)
            fragment.hostListener?.hideProgress()
            fragment.reloadList()
            fragment.showErrorState(error)

            // FIND ASSESSMENT ID AND SCROLL TO VIEW
            fragment.pendingAssessmentId?.let { fragment.findIndexByAssessmentIdAndScrollToPosition(it) }
            // ON FIRST LOAD NOTIFY LISTENER
            if (fragment.firstLoad) {
                fragment.firstLoad = false
                (fragment.hostListener as? IBlockAssessmentHistoryFragmentListener)?.onHistoryRefresh()
            }
        }
        // The overlay appears only when there are no cached summaries or a refresh is forced;
        // retry and pull-to-refresh both force one.
        if (assessments.isNullOrEmpty() || refresh) {
            parentActivity?.showFadingOverlay(pendingRequest)
        }
        else {
            // With cached data and no forced refresh, the request runs in the background and the
            // spinner is stopped at once.
            refreshToggle.isRefreshing = false
        }
    }

    @MainThread
    override fun resetAdapter() {
        // Adds summaries in list order, which the header provider's position lookup depends on.
        assessments?.forEach { listAdapter.add(it) }
    }

    private fun onAddObservationClicked() {

        val block = hostListener?.sampling ?: return
        val activity = parentActivity ?: return
        val options = mutableListOf<Pair<String, () -> Unit>>()

        // Both options exist only when the sampling allows adding; otherwise the list stays empty
        // and no sheet is shown.
        if (block.canAddAssessment) {
            options += getResString(R.string.quick_observation) to {
                (hostListener as? IBlockAssessmentHistoryFragmentListener)?.onAssessmentSelected(
                    BlockHistoryDetails(
                        blockId = block.blockId,
                        blockName = block.name,
                        vintage = block.samplingSeasonVintage?.toInt() ?: -1,
                        )
                )
            }
            options += getResString(R.string.add_block_assessment) to {

                // Opens the editor with a new, empty details object for this block.
                startActivityForResult(
                    AddBlockAssessmentActivity.createIntent(
                        context = activity,
                        blockAssessmentDetails = BlockHistoryDetails(
                            blockId = block.blockId,
                            blockName = block.name,
                            vintage = block.samplingSeasonVintage?.toInt() ?: -1,
                            )

                    ), AddBlockAssessmentActivity.getRequestCode()
                )
            }
        }
        if (options.isNotEmpty()) {
            DialogHelper.actionSheet(
                context = activity,
                title = getResString(R.string.select_assessment_type),
                actions = options
            ).show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data == null) return

        if (requestCode == AddBlockAssessmentActivity.getRequestCode()) {
            // Both extras must report success; an id of -1 is treated as nothing added.
            val hasAdded = data.getBooleanExtra("HAS_BLOCK_ASSESSMENT_ADDED", false)
            val assessmentId = data.getIntExtra("ADDED_ASSESSMENT_ID", -1)
            if (hasAdded && assessmentId != -1) {
                // The id is stored before reloading so the load callback can scroll to the new
                // row.
                pendingAssessmentId = assessmentId
                loadDataForBlock(refresh = true)
            }
        }
    }

    // Returns the visible area of the bottom button, or null when it has none.
    fun getViewBounds(): Rect? = btnBottom.visibleRectOf()

    override fun onPause() {
        super.onPause()
        // Only the list load is cancelled here; a details fetch in progress is left running.
        pendingRequest?.cancel()
    }

    override fun onResume() {
        super.onResume()
        if (resumeRefreshPending) {
            resumeRefreshPending = false
        }
        // Rebuilds the adapter from the cached summaries without a network call.
        assessments?.let { reloadList() }
    }
}
