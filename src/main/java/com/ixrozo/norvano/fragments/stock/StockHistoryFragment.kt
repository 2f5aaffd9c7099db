/*
 * Shows one stock item's change history as a paged list. loadStockHistory fetches the first page,
 * stamps each row with the unit and precision from config, replaces config.data.historyResults and
 * rebuilds the adapter's list from it. When a row without loaded data is attached, requestIndex
 * fetches further pages and merges them into the same listing. Tapping a row opens an action sheet
 * for viewing attachments or reversing the change, and a successful reversal reloads the history.
 * The config, including the listing, is saved to DataHolder and restored from it, and
 * pendingOperations holds operation ids that the next onRefresh scrolls to and flashes.
 */
package com.ixrozo.norvano.fragments.stock

import network.RequestHandle
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.util.TypedValue
import android.view.View
import androidx.core.os.bundleOf
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.pager.StockHistoryAdapter
import app.data.ErrorDialogs
import app.items.TitleIcon
import app.model2.FieldGroupError
import app.model2.Listing
import kotlinx.serialization.Serializable
import com.ixrozo.norvano.App
import com.ixrozo.norvano.ApiClient
import com.ixrozo.norvano.AppError
import com.ixrozo.norvano.DialogHelper
import com.ixrozo.norvano.R
import com.ixrozo.norvano.RecyclerItemListener
import com.ixrozo.norvano.SessionManager
import com.ixrozo.norvano.postWithDelay
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.GenericFastAdapter
import kotlinx.parcelize.parcelableCreator
import com.ixrozo.norvano.showFadingOverlay
import com.ixrozo.norvano.smoothFlashBackground
import com.ixrozo.norvano.activity.DataHolder
import com.ixrozo.norvano.activity.StockActivity
import com.ixrozo.norvano.customViews.ErrorView
import com.ixrozo.norvano.fragments.NorvanoNoteFragment
import com.ixrozo.norvano.fragments.common.RefreshableFragment
import com.ixrozo.norvano.fragments.common.NorvanoBaseFragment
import java.lang.ref.WeakReference
import kotlin.math.max
import com.mikepenz.fastadapter.GenericItem
import app.main.NorvanoBaseActivity.ActionBarConfig
import stock.history.HistoryItems
import stock.history.StockHistoryItem
import com.ixrozo.norvano.getLocalizedString

/**
 * The fragment is itself the RecyclerItemListener, so row taps and row attachments from the list
 * arrive at onItemSelected and onItemViewAttached.
 */
class StockHistoryFragment: RefreshableFragment<Any, StockHistoryFragment.Config, StockHistoryFragment.Data>(), RecyclerItemListener {

    /**
     * historyResults is declared in the body, so it is not part of equals, copy or the parcel.
     * kotlinx.serialization still includes it because it has a backing field, so it survives the
     * DataHolder save.
     */
    @Serializable
    data class Data(val id: Int, val unit: String, val precision: Int) : Parcelable {

        var historyResults: Listing<StockHistoryItem>? = null

        companion object {
            @JvmField val CREATOR: Parcelable.Creator<Data> = object : Parcelable.Creator<Data> {
                // Reads id, unit and precision in the order writeToParcel writes them. A null unit
                // string would throw here.
                override fun createFromParcel(`in`: Parcel) = Data(`in`.readInt(), `in`.readString()!!, `in`.readInt())
                override fun newArray(size: Int) = arrayOfNulls<Data?>(size)
            }
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(id)
            dest.writeString(unit)
            dest.writeInt(precision)
        }

        override fun describeContents() = 0
    }

    @Serializable
    data class Config(val data: Data, override val toolbarConfig: ActionBarConfig? = null,
                 override val softInputMode: Int? = null, val shouldOverrideToolbar: Boolean = false): NorvanoBaseFragment.IConfigData<Data>, Parcelable {

        /**
         * The action bar is reported only when shouldOverrideToolbar is set, and it defaults to
         * false.
         */
        override fun hasActionBar() = shouldOverrideToolbar

        companion object {
            @JvmField val CREATOR: Parcelable.Creator<Config> = object : Parcelable.Creator<Config> {
                // Kotlin evaluates arguments left to right, so the reads follow the write order:
                // Data first, then a flag with an optional ActionBarConfig, then a flag with an
                // optional int, then the boolean. For example, a null softInputMode writes only 0,
                // and reading 0 yields null without consuming another int.
                override fun createFromParcel(`in`: Parcel) = Config(Data.CREATOR.createFromParcel(`in`),
                    if (`in`.readInt() == 0) null else parcelableCreator<ActionBarConfig>().createFromParcel(`in`),
                    if (`in`.readInt() == 0) null else `in`.readInt(), `in`.readInt() != 0)
                override fun newArray(size: Int) = arrayOfNulls<Config?>(size)
            }
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            data.writeToParcel(dest, flags)

            dest.writeInt(if (toolbarConfig == null) 0 else 1)
            toolbarConfig?.writeToParcel(dest, flags)

            dest.writeInt(if (softInputMode == null) 0 else 1)
            softInputMode?.let(dest::writeInt)

            dest.writeInt(if (shouldOverrideToolbar) 1 else 0)
        }

        override fun describeContents() = 0
    }

    companion object {
        fun newInstance(config: Config): StockHistoryFragment {
            val result = StockHistoryFragment()
            val bundle = Bundle()
            // The arguments carry the config under this key as a Parcelable. After a state
            // restore, the config comes from DataHolder instead (see onRestoreState).
            bundle.putParcelable("FRAGMENT_CONFIG", config)
            result.arguments = bundle

            return result
        }
    }

    override val isParcelableConfig = false
    /**
     * Converts 290 dp to pixels with the app's display metrics, so at density 2.0 this gives 580.
     * Without resources, it falls back to an unscaled 290.
     */
    override fun getTopPadding() = (App.compositionRoot.resources?.run {
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 290F, displayMetrics).toInt()
    } ?: 290)
    override fun createItemDecoration(): RecyclerView.ItemDecoration? = null
    override fun isRefreshEnabled() = true
    override fun createAdapter(): GenericFastAdapter = FastAdapter()

    override fun createErrorState(): ErrorView.ErrorState = ErrorView.ErrorState.MessageState(R.mipmap.error_empty,
        getLocalizedString(R.string.hint_there_are_no_stock_items), getLocalizedString(R.string.empty_state))

    /**
     * This is the total the server reported rather than the number of rows loaded, and it is 0
     * before the first load. Rows beyond the loaded ones have no data yet and trigger requestIndex
     * when attached.
     */
    override fun getItemCount2(): Int = config.data.historyResults?.totalResultCount ?: 0

    private lateinit var listAdapter: StockHistoryAdapter
    override fun createLayoutManager(): RecyclerView.LayoutManager = LinearLayoutManager(requireContext())

    /**
     * Non-null while a next-page request is in flight. Only one such request runs at a time.
     */
    private var indexRequest: RequestHandle? = null
    /**
     * The highest row position a page was requested for, or -1 when none is pending.
     */
    private var requestedIndex = -1

    private var reverseRequest: RequestHandle? = null
    /**
     * Rows at or below this position are shown without the fade-in.
     */
    private var lastAnimatedPosition = -1
    /**
     * The accumulated stagger for fade-ins that are still running, in milliseconds.
     */
    private var animationDelay = 0L
    /**
     * Operation ids to scroll to and flash after the next onRefresh.
     */
    private val pendingOperations = mutableListOf<Int>()

    override fun hasItems() = !listAdapter.isEmpty()
    /**
     * The ids are copied and the list is cleared before loading, so each id is highlighted at most
     * once. An empty list simply reloads without highlighting.
     */
    override fun onRefresh(ignoreFirstRefresh: Boolean) {
        val toSelect = pendingOperations.toList()
        if (toSelect.isEmpty()) {
            loadStockHistory(listOf())
        } else {
            pendingOperations.clear()
            loadStockHistory(toSelect)
        }

    }
    override fun onRefreshRequested() {
        loadStockHistory(listOf())
    }

    override fun onRefreshData() {
        loadStockHistory(listOf())
    }

    override fun loadInitialData(): Unit = updateAdapterItems()

    /**
     * Clears and refills the adapter's list from the current listing, which leaves it empty when
     * the listing is null. The whole list is then redrawn.
     */
    private fun updateAdapterItems() {
        val listing = config.data.historyResults
        with (listAdapter.historyResults) {
            clear()

            listing?.items?.run(::addAll)
        }

        listAdapter.notifyDataSetChanged()
    }

    /**
     * Works only while the listing has a next page path. Without forceRequest, positions at or
     * below requestedIndex are ignored. For example, with requestedIndex 12, position 10 returns
     * at once, while 15 raises it to 15.
     */
    private fun requestIndex(i: Int, forceRequest: Boolean) {
        synchronized(this) {
            val toLoadNext = config.data.historyResults
            if (toLoadNext?.nextURLPath2 != null) {
                when {
                    forceRequest -> {}
                    i <= requestedIndex -> return
                }

                requestedIndex = i
                // A later index is still recorded while a request is running, so the chain check
                // in the callback can continue to it.
                if (indexRequest != null) return
                // The callback holds only a weak reference. It runs only while the fragment exists
                // and its activity is not finishing.
                val selfWR = WeakReference(this)


                val nextPath = toLoadNext.nextURLPath2
                indexRequest = ApiClient.getNextPage(nextPath) { page, error ->
                    selfWR.get()?.takeIf {
                        it.activity?.run { !isFinishing } == true
                    }?.run {
                        synchronized(this) {
                            indexRequest = null
                            // Fetched rows get the same unit and precision as the first page
                            // before they are merged (replace is false).
                            page?.items?.forEach {
                                it.precision = config.data.precision
                                it.unit = config.data.unit
                            }
                            updateHistoryResult(page, false, error, listOf())
                        }

                        // the requested row may still be missing after this page arrived
                        if (error == null && requestedIndex != -1
                            && toLoadNext.getItemAt(requestedIndex) == null && toLoadNext.nextURLPath2 != nextPath) {
                            // Runs outside the lock. Each pass fetches the next page until the row
                            // is loaded, an error occurs, a page does not merge (the next page stays
                            // the one just fetched), or nextURLPath becomes null.
                            requestIndex(requestedIndex, true)
                        }
                    }
                }
            }
        }
    }

    /**
     * Cancels the pending page request and clears the handle, so a new requestIndex can start.
     */
    private fun cancelIndexRequest() {
        indexRequest?.cancel()
        indexRequest = null
    }

    private fun cancelReverseRequest() {
        reverseRequest?.cancel()
        reverseRequest = null
    }

    /**
     * Any earlier reversal is cancelled first. If there is no activity, no request is sent and
     * reverseRequest becomes null.
     */
    private fun reverseHistory(operationId: Int, transient: Set<String>?) {
        val selfWR = WeakReference(this)
        cancelReverseRequest()
        reverseRequest = activity?.let { a ->  a.showFadingOverlay(ApiClient.reverseMrpActions(operationId, transient) { _, error ->
            selfWR.get()?.takeIf { it.activity?.run { !isFinishing } == true }?.run {
                val toReverse = transient
                when {
                    // On retry, the values returned by the error dialog are turned into strings
                    // and united with the earlier transient set before the request is sent again.
                    // For example, {"a"} plus ["b"] becomes {"a","b"}.
                    error != null -> ErrorDialogs.showError(requireActivity(), error, confirmCallback = { retry, updated ->
                        if (retry) {
                            (updated as? Collection<*>).orEmpty().map { it.toString() }.toSet().union(toReverse ?: emptySet()).run {
                                reverseHistory(operationId, this)
                                println(this)
                            }
                        }
                    })

                    else -> loadStockHistory(listOf())
                }
            }
        }) }
    }

    /**
     * The reversal is sent only after the user confirms, and it starts with no transient set.
     */
    private fun showConfirmReverseDialog(item: StockHistoryItem) {
        DialogHelper.confirmDialog(requireContext(), getLocalizedString(R.string.changes_are_irreversible),
            getLocalizedString(R.string.change_reason), getLocalizedString(R.string.reverse_change), false) {
                reverseHistory(item.operationId, null)
            }.show()
    }

    private fun openNoteEditor(item: StockHistoryItem) {
        // Builds a read-only note config with empty text and a copy of the item's attachments,
        // then navigates to the note screen with it.
        val config = NorvanoNoteFragment.Config("", NorvanoNoteFragment.NoteMeta(false, null, null, null),
            ArrayList(item.attachments), NorvanoNoteFragment.AttachmentMeta(false),
            NorvanoNoteFragment.LocationMeta(false, false, SessionManager.hasFileGeolocation(), false),
            isReadOnly = true)

        findNavController().navigate(R.id.lncNorvanoNote, bundleOf("NOTE_CONFIG" to config))
    }


    /**
     * The sheet offers attachments when the item has any, and a reversal when canReverse is true.
     * If neither applies, no sheet is shown, which matches the check in onItemSelected.
     */
    private fun showActionList(item: StockHistoryItem) {
        val actions = mutableListOf<Pair<TitleIcon, () -> Unit>>()

        if (item.attachments.isNotEmpty()) {
            actions.add(TitleIcon(getLocalizedString(R.string.attachments), R.mipmap.ic_attachment2,
                R.color.fa_green) to {openNoteEditor(item) })
        }

        if (item.canReverse) {
            actions.add(TitleIcon(getLocalizedString(R.string.reverse_change), R.mipmap.ic_undo2, R.color.fa_grey) to {showConfirmReverseDialog(item)})
        }

        if (actions.isNotEmpty()) {
            val dialog = DialogHelper.iconActionSheet(requireContext(),
                getLocalizedString(R.string.dialog_title_choose_action), null, actions)
            dialog.show()
        }
    }

    /**
     * With replace false, a page is merged into the existing listing, and a FieldGroupError from
     * the merge is ignored. Otherwise, the results become the listing when replace is true (even
     * if null, for example after a failed load) or when there was no listing before. With replace
     * false and null results, the listing is left unchanged.
     */
    private fun updateHistoryResult(results: HistoryItems?, replace: Boolean, error: AppError?, toSelect: List<Int>) {
        val toMerge = config.data.historyResults
        if (toMerge != null && results != null && !replace) {
            try {
                toMerge.mergeWith(results)
            } catch (_: FieldGroupError) {}
        } else if (replace || results != null) {
            config.data.historyResults = results
        }

        updateAdapterItems()
        val selfWR = WeakReference(this)
        // After the short delay, the code finds adapter positions whose operationId is in
        // toSelect. Because these are in ascending order, it scrolls to the first one once the
        // list is idle, then flashes each of those rows that has a view holder.
        postWithDelay(0.10F) {
            selfWR.get()?.takeIf { it.activity?.run { !isFinishing } == true }?.run {
                val indices = listAdapter.historyResults.mapIndexedNotNull { index, stockHistoryItem -> if (toSelect.contains(stockHistoryItem.operationId)) index else null }
                val smallestIndex = indices.firstOrNull()
                if (smallestIndex != null) {
                    requireRecyclerView().scrollToPositionWhenIdle(smallestIndex, 100) {
                        indices.forEach {
                            recyclerView.findViewHolderForAdapterPosition(it)?.run {
                                itemView.apply { smoothFlashBackground(1000L) }
                            }
                        }
                    }
                }

                // The error is passed on after highlighting, whether or not it is null.
                showError(error)
            }
        }
    }

    /**
     * Drops the paging state and decides which rows skip the fade-in. For example, if the previous
     * total was 25 and the new page has 10 rows, lastAnimatedPosition becomes 10, so only
     * positions 11 and up fade in. If there was no previous total, every row fades in.
     */
    private fun resetHistoryState(newTotal: Int?, toAddSize: Int?) {
        cancelIndexRequest()
        requestedIndex = -1

        lastAnimatedPosition = when {
            (newTotal ?: 0) <= 0 || toAddSize == null -> -1
            else -> toAddSize
        }

        animationDelay = 0L
    }

    /**
     * This is a full reload: the response replaces the listing (replace is true). The transient
     * list holds the operation ids to highlight afterwards.
     */
    private fun loadStockHistory(transient: List<Int>) {
        detachCallbacks()
        val selfWR = WeakReference(this)
        setCallbacks(activity?.run {
            showFadingOverlay(ApiClient.getStockHistory(config.data.id, 10) { response, error ->
                selfWR.get()?.takeIf { it.activity?.run { !isFinishing } == true }?.run {
                    stopRefreshing()
                    val items = response?.historyItems?.items ?: emptyList()
                    if (items.isNotEmpty()) {
                        setFirstTime(false)
                    }

                    items.forEach {
                        it.precision = config.data.precision
                        it.unit = config.data.unit
                    }
                    (activity as? StockActivity)?.setDataFromStock(response)

                    val toCheck = config.data.historyResults
                    // The total is read from the listing before it is replaced by this response.
                    resetHistoryState(toCheck?.totalResultCount, items.size)
                    updateHistoryResult(response?.historyItems, true, error, transient)
                }
            }) }
        )
    }

    override fun onItemClicked(item: GenericItem, position: Int) = false

    override fun setupAdapter() {
        val toCheck = config.data.historyResults
        val items = toCheck?.items?.toMutableList() ?: mutableListOf()

        val selfWR = WeakReference(this)
        listAdapter = StockHistoryAdapter(items, selfWR)
    }

    override fun setupRecyclerView() {
        super.setupRecyclerView()
        recyclerView.apply {
            adapter = listAdapter
        }
    }

    /**
     * A row whose data is not loaded yet requests the page containing it and is not animated.
     */
    override fun onItemViewAttached(position: Int, itemView: View) {
        val result = config.data.historyResults
        if (result == null || result.getItemAt(position) == null) {
            return requestIndex(position, false)
        }

        when {
            // Each newly shown row fades in 40 ms after the previous one, and each finished fade
            // takes 40 ms off the stagger. So three rows attached together start at 0, 40 and 80
            // ms.
            position > lastAnimatedPosition -> {
                // fade in newly shown rows, each one 40 ms after the previous
                animationDelay += 40L

                itemView?.run {
                    alpha = 0f
                    animate().alpha(1F).setDuration(250L).setStartDelay(max(animationDelay - 40L, 0L))
                }?.withEndAction {
                    animationDelay -= 40L
                }?.start()
                lastAnimatedPosition = position
            }

            else -> itemView?.alpha = 1F
        }
    }

    override fun onRestoreState(savedInstanceState: Bundle) {
        super.onRestoreState(savedInstanceState)
        // The config, together with its listing, is read back from DataHolder by configUuid. If it
        // is absent, restoring fails with an exception.
        val toKeep = DataHolder.getValue(configUuid, "STOCK_HISTORY_FRAGMENT_CONFIG", Config.serializer())
            ?: throw IllegalArgumentException("You must pass fragment data config")
        config = toKeep
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves the whole config, including the serialized listing, under the same key that
        // onRestoreState reads.
        DataHolder.save(configUuid, "STOCK_HISTORY_FRAGMENT_CONFIG", config, Config.serializer())
    }

    /**
     * Only rows that are loaded and have attachments or can be reversed open the action sheet.
     */
    override fun onItemSelected(position: Int) {
        val listing = config.data.historyResults
        val toReverse = listing?.getItemAt(position)

        if (toReverse != null && (toReverse.attachments.isNotEmpty() || toReverse.canReverse)) {
            showActionList(toReverse)
        }
    }

    /**
     * Both pending requests are cancelled before the view goes away.
     */
    override fun onDestroyView() {
        cancelIndexRequest()
        cancelReverseRequest()
        super.onDestroyView()
    }

    /**
     * Replaces any earlier ids. They are used and cleared by the next onRefresh.
     */
    fun setPendingOperations(value: List<Int>) {
        pendingOperations.apply {
            clear()
            addAll(value)
        }
    }
}
