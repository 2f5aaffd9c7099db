/*
 * Shows a stock's notes as a paged list and opens a note editor for adding or changing a note.
 * loadNoteList fetches the first ten notes and replaces config.data.notes, and refreshListItems
 * copies them into the adapter's own list. When a row whose note is not loaded yet is attached,
 * requestIndexIfNeeded fetches the next page, and it keeps chaining pages while the last position
 * asked for is still missing. Opening a note stores it in editingNote, which addOrUpdateNote and
 * updateNote read later. The config, including the notes listing, is saved to DataHolder with
 * instance state and read back from it on restore.
 */
package com.ixrozo.norvano.fragments.stock

import network.RequestHandle
import android.os.Bundle
import android.os.Parcelable
import android.util.TypedValue
import android.view.View
import androidx.core.os.bundleOf
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import app.main.TabHostActivity
import app.main.NorvanoBaseActivity
import app.model.note.NoteAttachmentModel
import app.model.note.NotesPayload
import app.model2.FieldGroupError
import app.model2.Listing
import app.pager.NoteListAdapter
import app.stock.Stock
import com.ixrozo.norvano.ApiClient
import com.ixrozo.norvano.App
import com.ixrozo.norvano.AppError
import com.ixrozo.norvano.CenterSnappingLayoutManager
import com.ixrozo.norvano.DividerDecoration
import com.ixrozo.norvano.R
import com.ixrozo.norvano.RecyclerItemListener
import com.ixrozo.norvano.SelectableAdapter
import com.ixrozo.norvano.SessionManager
import com.ixrozo.norvano.postWithDelay
import com.ixrozo.norvano.showFadingOverlay
import com.ixrozo.norvano.string
import com.ixrozo.norvano.activity.DataHolder
import com.ixrozo.norvano.activity.StockActivity
import com.ixrozo.norvano.customViews.ErrorView
import com.ixrozo.norvano.fragments.NorvanoNoteFragment
import com.ixrozo.norvano.fragments.common.RefreshableFragment
import com.ixrozo.norvano.fragments.common.NorvanoBaseFragment
import java.lang.ref.WeakReference
import kotlin.math.max
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable
import com.mikepenz.fastadapter.GenericItem
import com.ixrozo.norvano.getLocalizedString

/**
 * Positions given to onItemViewAttached and onItemSelected are looked up in config.data.notes, not
 * in the adapter's list.
 */
class NoteDetailsFragment :
    RefreshableFragment<Any, NoteDetailsFragment.Config, NoteDetailsFragment.Data>(),
    TabHostActivity.TabPage,
    RecyclerItemListener {

    @Serializable
    @Parcelize
    data class Config(
        val data: Data,
        override val toolbarConfig: NorvanoBaseActivity.ActionBarConfig? = null,
        override val softInputMode: Int? = null,
        val shouldOverrideToolbar: Boolean = false
    ) : NorvanoBaseFragment.IConfigData<Data>, Parcelable {
        /**
         * The action bar is requested only when shouldOverrideToolbar is set; a toolbarConfig
         * alone does not turn it on.
         */
        override fun hasActionBar() = shouldOverrideToolbar
    }

    @Serializable
    @Parcelize
    data class Data(
        val id: Int,
        var canAddNotes: Boolean = false,
        var canEditNotes: Boolean = false
    ) : Parcelable {
        var notes: Listing<NoteAttachmentModel>? = null
    }

    companion object {
        fun newInstance(config: Config) = NoteDetailsFragment().apply {
            val args = Bundle().apply {
                putParcelable("FRAGMENT_CONFIG", config)
            }
            arguments = args
        }
    }

    /**
     * 280dp in pixels, for example 560 at density 2.0. If resources is null, the raw 280 is used.
     * The only use in this class is as the top padding.
     */
    private val itemWidthPx: Int = App.appContext.resources?.let {
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 280f, it.displayMetrics)
    }?.toInt() ?: 280

    /**
     * 60dp in pixels for the bottom padding, with the same raw fallback of 60 when resources is
     * null.
     */
    private val bottomPadding: Int = App.appContext.resources?.let {
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60f, it.displayMetrics)
    }?.toInt() ?: 60

    // region PROPERTIES
    private var pendingRequest: RequestHandle? = null
    /**
     * Highest position that asked for a page, or -1 after a reset. Later attaches at or below it
     * do not start another request.
     */
    private var lastRequestedIndex: Int = -1

    private var isLoadingLocked = false
    private var canLoadMore = false
    private val isPagingEnabled = true

    private lateinit var listAdapter: NoteListAdapter
    // endregion PROPERTIES

    // region INITIALIZATION
    private val layoutManager by lazy {
        CenterSnappingLayoutManager(requireContext())
    }

    private val decoration by lazy {
        DividerDecoration(
            requireContext(),
            R.color.divider_horizontal_list_in
        )
    }

    private val selectionState = SelectableAdapter()
    // endregion INITIALIZATION

    // region STYLING
    private var lastTappedPosition: Int = -1
    /**
     * Running total of start delays for the staggered fade-ins. Each started animation adds 40 ms
     * and takes it back when it ends.
     */
    private var pendingDelayMs = 0L

    private val defaultEmptyError by lazy {
        ErrorView.ErrorState.MessageState(
            iconRes = R.drawable.app_note,
            title = getLocalizedString(R.string.no_notes),
            prompt = getLocalizedString(R.string.nothing_to_show_here_move_along)
        )
    }

    private val buttonText: String by lazy {
        getLocalizedString(R.string.notes)
    }
    // endregion STYLING

    // region GETTERS/SETTERS
    var editingNote = NoteAttachmentModel()
    // endregion GETTERS/SETTERS

    // region EXTENSIONS
    private fun refreshListItems() {
        val notes = config.data.notes

        // The adapter holds its own mutable copy, made in setupAdapter, so it is cleared and
        // refilled from the listing. A null listing or null items leaves it empty.
        listAdapter.noteListing.clear()
        notes?.items?.let { listAdapter.noteListing.addAll(it) }

        listAdapter.notifyDataSetChanged()
    }

    private fun requestIndexIfNeeded(index: Int, checkIndex: Boolean = false) {
        // Locks on the fragment; the response callback takes the same lock before it clears
        // pendingRequest and merges the page.
        synchronized(this) {
            val notes = config.data.notes
            // A null next-page path means every page is loaded, so nothing is requested.
            if (notes?.nextURLPath2 != null) {
                if (!checkIndex) {
                    if (index <= lastRequestedIndex) return
                }
                // Recorded before the pending check, so a position asked for while a page is in
                // flight is picked up by the chaining in the callback.
                lastRequestedIndex = index

                // Only one page request runs at a time.
                if (pendingRequest != null) return

                val weakSelf = WeakReference(this)

                val nextPath = notes.nextURLPath2
                pendingRequest = ApiClient.getNextResults(nextPath) { response, error ->
                    val self = weakSelf.get()
                    // A released fragment, a null activity and a finishing activity all give a
                    // result other than false, so the response is dropped.
                    if (self?.activity?.isFinishing != false) {
                        return@getNextResults
                    }

                    synchronized(self) {
                        self.pendingRequest = null
                        self.applyNotesResult(response, false, error)
                    }

                    // While this page was in flight, a later position may have been requested. If
                    // that position is still not loaded, the next page is chained. checkIndex
                    // bypasses the "index <= lastRequestedIndex" guard, which would otherwise
                    // reject the same index. A page that did not merge leaves the same next page,
                    // which is not chained again.
                    if (error == null && self.lastRequestedIndex != -1 && notes.nextURLPath2 != nextPath) {
                        // For example, position 25 is attached while an earlier page is loading.
                        // If getItemAt(25) is still null after the merge, the following page is
                        // fetched.
                        val nextItem = notes.getItemAt(self.lastRequestedIndex)
                        if (nextItem == null) {
                            self.requestIndexIfNeeded(self.lastRequestedIndex, true)
                        }
                    }
                }
            }
        }
    }

    private fun cancelPendingRequest() {
        pendingRequest?.cancel()
        // Clearing the handle lets requestIndexIfNeeded start a new page afterwards.
        pendingRequest = null
    }

    private fun resetIndexState(totalCount: Int?, loadedCount: Int?) {
        cancelPendingRequest()
        lastRequestedIndex = -1
        // For example, a total of 25 with 10 loaded sets lastTappedPosition to 10. Rows 0 to 10
        // then appear without fading, and later rows fade in as they load.
        if ((totalCount ?: 0) > 0 && loadedCount != null) {
            lastTappedPosition = loadedCount
        } else {
            lastTappedPosition = -1
        }
        pendingDelayMs = 0L
    }

    private fun scrollToNote(note: NoteAttachmentModel) {
        // The result is -1 when no adapter item has the note's id, and that value is passed on as
        // it is.
        val index = listAdapter.noteListing.indexOfFirst { it.id == note.id }
        scrollToPositionFlash(index)
    }
    // endregion EXTENSIONS

    // region PUBLIC
    fun updateNote(updatedNote: NoteAttachmentModel) {
        // A non-null id means openNoteDetails opened an existing note, so that note is patched in
        // place. Otherwise the note was new, and the list is reloaded and scrolled to it.
        if (editingNote?.id != null) {
            config.data.notes?.items?.let { notes ->
                for ((index, original) in notes.withIndex()) {
                    if (original.id == updatedNote.id) {
                        // Fields are copied into the existing object rather than replacing it. The
                        // listing and the adapter's copy hold the same element objects, so both
                        // show the change.
                        original.detail = updatedNote.detail
                        original.dateText = updatedNote.dateText
                        original.who = updatedNote.who
                        original.attachments.clear()
                        original.attachments.addAll(updatedNote.attachments)
                        listAdapter.notifyItemChanged(index)
                        val weakSelf = WeakReference(this@NoteDetailsFragment)
                        // The flash waits a short time after notifyItemChanged. It is skipped if
                        // the fragment was released or its activity is gone or finishing.
                        postWithDelay(0.1f) {
                            weakSelf.get()?.let { fragment ->
                                if (fragment.activity != null && fragment.activity?.isFinishing != true) {
                                    fragment.flashItemAt(index)
                                }
                            }
                        }
                    }
                }
            }
        } else {
            loadNoteList(highlight = updatedNote)
        }
    }
    // endregion PUBLIC

    // region OVERRIDES
    override fun onRestoreState(args: Bundle) {
        super.onRestoreState(args)
        // Config is read from DataHolder under configUuid rather than from arguments, so the notes
        // saved by onSaveInstanceState come back. If no data is found, an exception is thrown.
        val config = DataHolder.getValue(
            configUuid,
            "NOTE_DETAILS_FRAGMENT_CONFIG",
            Config.serializer()
        )
            ?: throw IllegalArgumentException(
                "You must pass fragment data config"
            )
        this.config = config
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The adapter's list is written into the listing first, so the saved config matches what
        // is on screen.
        config.data.notes?.items = listAdapter.noteListing
        DataHolder.save(
            configUuid,
            "NOTE_DETAILS_FRAGMENT_CONFIG",
            config,
            Config.serializer()
        )
    }

    override fun setupAdapter() {
        val note = config.data.notes
        // A mutable copy of the items is made; the listing's own list is not given to the adapter.
        val notes = note?.items?.toMutableList() ?: mutableListOf()
        listAdapter = NoteListAdapter(
            noteListing = notes,
            reference = WeakReference(this)
        )
    }

    override fun setupRecyclerView() {
        super.setupRecyclerView()
        recyclerView.adapter = listAdapter
    }

    override fun createLayoutManager(): CenterSnappingLayoutManager {
        return layoutManager
    }

    override fun createItemDecoration(): RecyclerView.ItemDecoration? {
        return decoration
    }

    /**
     * onRefreshRequested, onRefreshData and onRefresh all run the same full reload from the first
     * page.
     */
    override fun onRefreshRequested() {
        loadNoteList()
    }

    override fun onRefreshData() {
        loadNoteList()
    }

    override fun loadInitialData() {
        // Shows whatever listing the config already holds, without a network call.
        refreshListItems()
    }

    /**
     * The header is collapsed exactly when notes can be added.
     */
    override val isHeaderCollapsed: Boolean get() = config.data.canAddNotes

    override fun onAddClick() {
        openNoteDetails()
    }

    override fun onItemClicked(item: GenericItem, position: Int): Boolean = false

    override fun isRefreshEnabled() = isPagingEnabled
    fun isLoadingBlocked() = isLoadingLocked
    fun canLoadMoreItems() = canLoadMore

    /**
     * This is the total reported by the server, not the number loaded; hasItems checks the
     * adapter's list instead.
     */
    override fun getItemCount2(): Int = config.data.notes?.totalResultCount ?: 0

    override fun hasItems() = !listAdapter.isEmpty()

    override fun createErrorState(): ErrorView.ErrorState = defaultEmptyError

    override val pageTitle: String? get() {
        return buttonText
    }

    /**
     * The top padding is the 280dp value computed above.
     */
    override fun getTopPadding(): Int = itemWidthPx
    override fun getBottomPadding(): Int = bottomPadding

    override fun createAdapter() = selectionState

    override fun onItemViewAttached(position: Int, itemView: View) {
        // A row beyond the loaded items gets null here and asks for its page instead of being
        // styled.
        val noteItem = config.data.notes?.getItemAt(position)

        if (noteItem != null) {
            // Rows above lastTappedPosition fade in once. If three rows are attached together,
            // their start delays are 0, 40 and 80 ms, and each end action takes back its 40 ms.
            if (position > lastTappedPosition) {
                val delayStep = 40L

                pendingDelayMs += delayStep

                itemView?.alpha = 0f
                itemView?.animate()
                    ?.alpha(1f)
                    ?.setDuration(250)
                    ?.setStartDelay(max(pendingDelayMs - delayStep, 0L))
                    ?.withEndAction {
                        pendingDelayMs -= delayStep
                    }
                    ?.start()
                lastTappedPosition = position
            } else {
                // Rows already shown are set opaque, so a reused view is not left transparent.
                itemView?.alpha = 1f
            }
        } else {
            requestIndexIfNeeded(position)
        }
    }

    override fun onRefresh(ignoreFirstRefresh: Boolean) {
        loadNoteList()
    }

    override fun onItemSelected(position: Int) {
        // Positions with no loaded note open nothing.
        config.data.notes?.getItemAt(position)?.let(::openNoteDetails)
    }
    // endregion OVERRIDES

    fun getEditingNoteOrNull(): NoteAttachmentModel? {
        return editingNote
    }

    /**
     * An initial load replaces the listing outright, so a null response empties it. A page merges
     * into the existing listing, and a FieldGroupError from the merge is dropped. A failed page
     * keeps the existing listing. The list is refreshed either way.
     */
    private fun applyNotesResult(response: NotesPayload?, isInitialLoad: Boolean, error: AppError?) {
        val notes = config.data.notes

        if (notes != null && response != null && !isInitialLoad) {
            try {
                notes.mergeWith(response)
            } catch (e: FieldGroupError) {}
        } else if (isInitialLoad || response != null) {
            // An initial load with a null response sets notes to null. A page that arrives while
            // notes is null becomes the listing.
            config.data.notes = response
        }
        refreshListItems()
        val weakSelf = WeakReference(this)
        // The error, null or not, is passed to showError after a short post, once the list has
        // been refilled.
        postWithDelay(0.01f) {
            weakSelf.get()?.showError(error)
        }
    }

    private fun loadNoteList(highlight: NoteAttachmentModel? = null) {
        // Drops the callbacks of any earlier load or save before this one starts.
        detachCallbacks()
        val weakSelf = WeakReference(this)

        // Load data from remote source
        setCallbacks(
            activity?.showFadingOverlay(
                ApiClient.getStockNotes(
                    stockId = config.data.id,
                    maxResults = 10,
                    callback = { response: Stock?, error: AppError? ->
                        val self = weakSelf.get() ?: return@getStockNotes
                        val host = self.activity
                        if (host == null || host.isFinishing) {
                            return@getStockNotes
                        }

                        self.stopRefreshing()
                        val list = response?.notes?.items ?: emptyList()
                        if (list.isNotEmpty()) {
                            // First-time state is cleared only when the response had notes. Paging
                            // state is then reset with the loaded count, using the listing still
                            // held before the new one replaces it. The highlight scroll runs after
                            // the adapter is refilled.
                            self.setFirstTime(false)
                        }
                        (host as? StockActivity)?.setDataFromStock(response)
                        self.resetIndexState(
                            self.config.data.notes?.totalResultCount,
                            list.size
                        )
                        self.applyNotesResult(response?.notes, true, error)
                        highlight?.let(self::scrollToNote)
                    }
                )
            )
        )
    }

    private fun openNoteDetails(note: NoteAttachmentModel? = null) {
        // A new note checks the geolocation setting, while an existing note checks the
        // metadata-update setting.
        val hasGPS = if (note?.id == null) {
            SessionManager.hasFileGeolocation()
        } else {
            SessionManager.hasFileMetadataUpdate()
        }

        // Read-only comes from canAddNotes for a new note and from canEditNotes for an existing
        // one. Attachments are passed only when the list is an ArrayList; otherwise an empty list
        // is sent.
        val config = NorvanoNoteFragment.Config(
            text = note?.detail ?: "",
            meta = NorvanoNoteFragment.NoteMeta(true, getLocalizedString(R.string.sample_notes), note?.who, note?.date),
            attachments = (note?.attachments as? ArrayList) ?: ArrayList(),
            attachmentMeta = NorvanoNoteFragment.AttachmentMeta(),
            locationMeta = NorvanoNoteFragment.LocationMeta(
                hasLocation = false,
                hasIncorrectPermission = false,
                hasGPSAccessPermission = SessionManager.hasFileGeolocation(),
                hasGPSMeta = hasGPS
            ),
            isReadOnly = if (note == null) !this.config.data.canAddNotes
                            else !this.config.data.canEditNotes,
            noteId = note?.id
        )

        // A note without an id is treated as new, so editingNote gets a blank model; updateNote
        // and addOrUpdateNote depend on this.
        editingNote = if (note?.id != null) note else NoteAttachmentModel()
        findNavController().navigate(
            R.id.action_NorvanoBaseFragment_to_NorvanoNoteFragment,
            bundleOf(
                "NOTE_CONFIG" to config
            )
        )
    }

    /**
     * Saves editingNote for this stock, sending a null id for a new note and an empty detail when
     * none is set. The callback is forwarded only while the fragment and a non-finishing activity
     * remain. The returned handle is registered through setCallbacks.
     */
    fun addOrUpdateNote(callback: (NoteAttachmentModel?, AppError?) -> Unit) {
        detachCallbacks()

        val weakSelf = WeakReference(this)

        // Load data from remote source
        ApiClient.saveStockNote(
            stockId = this.config.data.id,
            noteId = editingNote.id,
            detail = editingNote.detail ?: "",
            attachments = editingNote.attachments,
            callback = { body: NoteAttachmentModel?, error: AppError? ->
                val self = weakSelf.get()
                val host = self?.activity
                if (host == null || host.isFinishing) {
                    return@saveStockNote
                }
                callback(body, error)
            }
        ).also(::setCallbacks)
    }
}
