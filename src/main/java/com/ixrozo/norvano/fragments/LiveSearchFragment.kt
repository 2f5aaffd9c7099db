/*
 * Runs a full-screen live search that lets the user pick a value for one field, described by the
 * FieldModel in the fragment arguments. Each distinct text change posts performSearch, which sends
 * the text to ApiClient.searchList. applyResults stores or merges the response, picks an error
 * state and refreshes the EntryListAdapter. Rows that attach with no loaded item call
 * requestIndex, which fetches the next page, and a chosen row, typed value or barcode match goes
 * to the host through OnLiveSearchInteractionListener. searchResults, currentQuery, lastQuery,
 * searchJob, indexJob and pendingIndex are shared between the UI thread and request callbacks, and
 * the request paths change them under synchronized(this). Arguments must be built by create and
 * read in onCreate before onCreateView and the layout animations use fieldModel and listAdapter.
 */
package com.ixrozo.norvano.fragments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.text.InputFilter
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.ChangeBounds
import androidx.transition.Fade
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet
import com.ixrozo.norvano.App
import com.ixrozo.norvano.AppError
import com.ixrozo.norvano.DialogHelper
import com.ixrozo.norvano.ApiClient
import com.ixrozo.norvano.BarcodeNameResolver
import com.ixrozo.norvano.ClearableEditText
import com.ixrozo.norvano.ColorUtils
import com.ixrozo.norvano.DimensionListener
import com.ixrozo.norvano.KeyboardHeightProvider
import com.ixrozo.norvano.DividerDecoration
import com.ixrozo.norvano.Navigator
import com.ixrozo.norvano.R
import com.ixrozo.norvano.RecyclerItemListener
import com.ixrozo.norvano.getLocalizedString
import com.ixrozo.norvano.postWithDelay
import com.ixrozo.norvano.ScannerController
import com.ixrozo.norvano.SearchErrorView
import com.ixrozo.norvano.BitmapUtils
import com.ixrozo.norvano.activity.SimpleBarcodeScannerActivity
import com.ixrozo.norvano.addMenuItemWithIcon
import com.ixrozo.norvano.animateFade
import com.ixrozo.norvano.animateFadeOut
import com.ixrozo.norvano.appendSpannedText
import com.ixrozo.norvano.disableItemAnimator
import com.ixrozo.norvano.onGlobalLayoutOnce
import com.ixrozo.norvano.onPreDrawOnce
import com.ixrozo.norvano.setGoneWhen
import com.ixrozo.norvano.showFadingOverlay
import com.ixrozo.norvano.singleOrNull
import app.pager.EntryListAdapter
import app.ui.binding.SearchBinding
import com.ixrozo.norvano.getTintedDrawable
import app.model2.FieldModel
import app.model2.ItemTag
import app.model2.FieldGroupError
import app.model2.SimpleSearchResult
import app.model2.SimpleSearchResultsResponse
import network.RequestHandle
import app.permission.CameraPermission
import util.TransitionEndListener
import java.lang.ref.WeakReference
import com.ixrozo.norvano.ResourceUtils

/**
 * The overrides are reached through the adapter's listenerRef, the keyboard provider's setListener
 * and App.addListener, and each of these is handed this fragment.
 */
class LiveSearchFragment : Fragment(), RecyclerItemListener, DimensionListener, Navigator {

    /**
     * Default filters that performSearch passes to searchList; this fragment only reads it.
     */
    var extraMap: Map<String, Any?>? = null
    /**
     * Read in onCreate from the "fieldModel" argument, and used by nearly every later method, so
     * onCreate must set it before onCreateView runs.
     */
    private lateinit var fieldModel: FieldModel

    private lateinit var searchBoxContainer: ConstraintLayout
    private lateinit var barcodeButton: ImageButton
    private lateinit var recyclerView: RecyclerView
    private lateinit var searchField: ClearableEditText
    private lateinit var searchErrorView: SearchErrorView
    private lateinit var mainContent: ConstraintLayout
    private lateinit var backgroundLayer: FrameLayout
    private lateinit var rootView: ConstraintLayout
    /**
     * Screen bounds of the tapped field, unflattened from the "fieldRect" argument; when null,
     * applyAnchoredLayout falls back to the compact layout and the opening transition is skipped.
     */
    private var fieldRect: Rect? = null
    /**
     * Query whose results are held in searchResults; applyResults sets it, and page callbacks
     * compare against it to drop pages for an older query.
     */
    var currentQuery: String? = null
        private set
    private lateinit var listAdapter: EntryListAdapter
    /**
     * All pages loaded so far for currentQuery; applyResults replaces it for a new query and
     * merges later pages into it.
     */
    var searchResults: SimpleSearchResultsResponse? = null
        private set
    /**
     * When false, text changes still call performSearch, but with shouldSearch false, so results
     * are cleared and nothing is requested.
     */
    var searchEnabled: Boolean = true
    /**
     * Query of the newest searchList request; a response whose query differs is ignored, so only
     * the latest request can update the list.
     */
    var lastQuery: String? = null
        private set
    /**
     * Highest list position seen without a loaded item, or -1 when none; requestIndex fetches only
     * for a higher position unless forced.
     */
    var pendingIndex = -1
    /**
     * With the default 0, any text, even empty, is searched.
     */
    var minSearchLength: Int = 0
    var indexJob: RequestHandle? = null
    /**
     * Non-null while a search request is in flight; the footer text and the keyboard search action
     * both check it.
     */
    var searchJob: RequestHandle? = null
    /**
     * Rows at or below this position appear without the fade-in in onItemViewAttached; -1 makes
     * every row fade.
     */
    var lastAnimatedPosition: Int = -1

    /**
     * While true, getItemCount2 adds a single row for the empty or error state when there are no
     * results.
     */
    private var showEmptyState = true

    /**
     * Stays true until the opening transition ends, and while it is true onSizeChanged moves the
     * layout without its own transition.
     */
    private var layoutAnimationsEnabled = true

    /**
     * Set by animateClose so keyboard changes during the close do not start transitions of their
     * own.
     */
    var closing = false

    /**
     * Footer status text last shown, so the footer fades in only when its text changes.
     */
    private var lastStatusText: String? = null

    /**
     * Running stagger in milliseconds for row fade-ins: each fading row adds 40 and removes 40
     * when its fade ends.
     */
    var animationDelay = 0L
    private var listener: OnLiveSearchInteractionListener? = null

    private lateinit var keyboardHeightProvider: KeyboardHeightProvider


    /**
     * The host activity must implement this, or onAttach throws.
     */
    interface OnLiveSearchInteractionListener {
        fun onSearchResultSelected(item: SimpleSearchResult?)
        fun onSearchTextChanged(isNewText: Boolean) {}
    }

    /**
     * Pairs each search kind with the string value it carries.
     */
    enum class LiveSearchType(val value: String) {
        Variety("VARIETAL"),
        Grower("Grower"),
        OakType("OakType"),
        Vineyard("Vineyard"),
        Region("Region"),
        Tag("Tag"),
        Tank("Tank"),
        Barrel("Barrel"),
        Block("Block"),
        Batch("LiquidBatch"),
        Bin("Bin"),
        Brand("Brand"),
        Grading("Grading"),
        StorageArea("StorageArea"),
        WineryBuilding("WineryBuilding"),
        StockItemBatch("StockItemBatch"),
        StockAdjustmentReason("StockAdjustmentReason")

    }

    // True until the first text change, which is searched with a longer delay
    private var showKeyboardOnStart: Boolean = false

    /**
     * Inverse of the requiresKnownResult argument, handed to searchErrorView.canContinue in
     * onCreateView.
     */
    private var canContinue = true

    /**
     * Taken from the Creatable tag; it adds the save menu item, raises the text limit to 30 and
     * passes the query length to CountError.
     */
    private var creatable = false

    /**
     * The options menu is requested at construction, and the first text change gets the longer
     * delay.
     */
    init {
        setHasOptionsMenu(true)
        showKeyboardOnStart = true
    }

    companion object {

        /**
         * The rect is stored flattened to a string, and requiresKnownResult is read back in
         * onCreate as its inverse, canContinue.
         */
        fun create(field: FieldModel, fieldRect: Rect?, requiresKnownResult: Boolean = false): LiveSearchFragment {
            val fragment = LiveSearchFragment()
            val args = Bundle()
            args.apply {
                putParcelable("fieldModel", field)
                if (fieldRect != null) putString("fieldRect", fieldRect.flattenToString())
                putBoolean("barcodable", field.configurationHints.contains(ItemTag.Barcodable))
                putBoolean("requiresKnownResult", requiresKnownResult)
            }
            fragment.arguments = args

            return fragment
        }
    }

    /**
     * Runs on the keyboard Done action: the text is emptied without firing the change listener, so
     * no search starts, and the host receives a null selection.
     */
    private fun clearSearch() {
        searchField.setTextWithoutTrigger("")
        listener?.onSearchResultSelected(null)
    }

    /**
     * A nullable creatable field can be saved even when its text is empty.
     */
    private val isNullable: Boolean
        get() = creatable && fieldModel.configurationHints.contains(ItemTag.Nullable)

    private fun decrementAnimationDelay() {
        animationDelay -= 40L
    }

    /**
     * Barcode path: the field shows the code with the cursor at its end, and an exact-match search
     * runs, whose single hit is selected automatically in performSearch.
     */
    private fun setSearchText(barcode: String) {
        searchField.setTextWithoutTrigger(barcode)
        if (barcode.isNotEmpty()) {
            searchField.setSelection(barcode.length)
        }
        performSearch(limitToResults = true)
    }

    /**
     * Starts the device scanner on enterprise devices, otherwise opens the camera scanner once camera permission is granted
     */
    private fun requestBarcodeScan() {
        activity?.let {
            if (App.isEnterpriseDevice()) {
                ScannerController.showPromptIfNeeded(it)
            } else {
                // When permission is not yet granted, onRequestPermissionsResult opens the scanner
                // after a granting result.
                if (CameraPermission.requestCameraPermission(it)) {
                    openBarcodeScanner()
                }
            }
        }
    }

    /**
     * The scanned text comes back through onActivityResult under the same request code.
     */
    private fun openBarcodeScanner() {
        val intent = Intent(context, SimpleBarcodeScannerActivity::class.java)
        startActivityForResult(intent, SimpleBarcodeScannerActivity.requestCode)
    }

    /**
     * Does nothing when the field text is null.
     */
    private fun selectTypedValue() = searchField.text?.toString()?.let { searchListSelect(it) }

    /**
     * Reports free text as a result with id -1, the typed name and the field's data type.
     */
    private fun searchListSelect(typed: String) {
        val result = SimpleSearchResult(-1, typed, fieldModel.dataType)
        listener?.onSearchResultSelected(result)
    }

    /**
     * Tells the host whether the text differs from the current selection's name, then either
     * clears the results, requests a search or, below minCharacters, clears the list.
     */
    private fun performSearch(
        minCharacters: Int = minSearchLength,
        limitToResults: Boolean = false,
        extraMap: Map<String, Any?>? = this.extraMap,
        shouldSearch: Boolean = true
    ) {
        listener?.onSearchTextChanged(searchField.text?.isNotEmpty() == true && searchField.text?.toString() != fieldModel.searchResult?.name)
        // With no text there is nothing to search, and no state changes.
        val query = searchField.text?.toString() ?: return
        val queryType = fieldModel.dataType

        if (!shouldSearch) {
            // Clears the results; with no failure and no results, applyResults shows a CountError
            // state.
            applyResults(null, query, null)
        } else {

            // The lock keeps this update from interleaving with searchList and fetchNextResults
            // callbacks that change the same fields.
            synchronized(this) {

                searchErrorView.showError(null, 100L)

                // Cancels the previous request; the lastQuery check in the callback also drops any
                // response that still arrives.
                searchJob?.apply {
                    cancel()
                    searchJob = null
                }
                // Example: with minCharacters 3, "ab" clears the list, and "abc" sends a request.
                if (query.length >= minCharacters) {
                    lastQuery = query
                    refreshList()
                    // The callback holds the fragment weakly and returns early when it is gone or
                    // its activity is finishing.
                    val weakThis = WeakReference(this)
                    searchJob = ApiClient.searchList(
                        query,
                        SimpleSearchResultsResponse,
                        type = queryType,
                        exactMatch = limitToResults,
                        filters = extraMap
                    ) { results: SimpleSearchResultsResponse?, failure: AppError? ->
                        val self = weakThis.get() as? LiveSearchFragment ?: return@searchList
                        self.activity?.takeIf { !it.isFinishing } ?: return@searchList
                        synchronized(self) {
                            // A response for a query other than the newest is ignored.
                            if (self.lastQuery != query) return@searchList
                            self.searchJob = null
                            // A new result set restarts paging, so any page fetch for the old one
                            // is cancelled and pendingIndex is reset.
                            self.indexJob?.cancel()
                            self.indexJob = null
                            self.pendingIndex = -1
                            // This reads searchResults before applyResults replaces it: if the
                            // previous query had results, rows up to the new item count show
                            // without fading. Example: a new first page of 20 items means
                            // positions 0–19 appear at once.
                            self.lastAnimatedPosition = if ((searchResults?.totalResultCount ?: 0) > 0) results?.items?.size
                                ?: -1 else -1
                            self.animationDelay = 0L

                            // Marks a barcode search so the error view and getItemCount2 treat a
                            // zero count differently.
                            self.searchErrorView.fromBarcode = limitToResults
                            self.applyResults(results, query, failure)
                            println(failure)
                            // For an exact-match search, one single item is written into the field
                            // and sent to the host after postWithDelay(0.1f). Otherwise, or when
                            // the activity is gone, only the options menu is refreshed.
                            if (limitToResults) {
                                results?.items?.singleOrNull()?.let { item ->
                                    self.searchField.setTextWithoutTrigger(item.name)
                                    self.activity?.let {
                                        it.postWithDelay(0.1f) { self.listener?.onSearchResultSelected(item) }
                                        Unit
                                    }
                                } ?: invalidateOptionsMenuFor()
                            }
                        }
                    }
                    if (limitToResults) {
                        // Shows a fading overlay tied to the search job while the barcode search
                        // runs.
                        activity?.let { activity -> activity.showFadingOverlay(searchJob) }
                    }
                } else {
                    // Below the minimum length the list is emptied under the query "", and
                    // clearing lastQuery makes any late response be ignored.
                    applyResults(null, "", null)
                    lastQuery = null
                }
            }
        }

    }

    /**
     * Stamps each loaded item with the current non-empty query, then gives the adapter the whole
     * result set and rebinds every row.
     */
    private fun refreshList() {
        val query: String? = currentQuery
        searchResults?.let { results ->
            query?.takeIf { it.isNotEmpty() }?.let { q -> results.items?.forEach { it.searchedText = q } }
        }
        listAdapter.dataSource = searchResults
        listAdapter.notifyDataSetChanged()
    }

    /**
     * Loads the next page when a row at index has no item yet. Concurrent calls only raise
     * pendingIndex while one fetch is in flight.
     */
    private fun requestIndex(index: Int, force: Boolean = false) {
        val weakThis = WeakReference(this)
        synchronized(this) {
            val results = searchResults

            val query: String? = currentQuery
            // Without a next page or a query, there is nothing to fetch.
            if (results?.nextURLPath == null || query == null) return
            // Example: rows 40 and 41 attach while a page loads; the second call sets pendingIndex
            // to 41 and returns, because indexJob is set.
            if (force || index > pendingIndex) {
                pendingIndex = index
                if (indexJob != null) return
                val nextPath = results.nextURLPath
                indexJob = ApiClient.fetchNextResults(
                    results,
                    callback = { response: SimpleSearchResultsResponse?, failure: AppError? ->
                        val self = weakThis.get() as? LiveSearchFragment ?: return@fetchNextResults
                        self.activity?.takeIf { !it.isFinishing } ?: return@fetchNextResults
                        synchronized(self) {
                            indexJob = null
                            // A page for a query that has since changed is ignored.
                            if (self.currentQuery != query) return@fetchNextResults
                            self.applyResults(response, query, failure)
                        }
                        // a page that could not be merged leaves the same next page, which is not asked for again
                        if (failure == null && pendingIndex != -1 && searchResults?.getItemAt(pendingIndex) == null && searchResults?.nextURLPath != nextPath) {
                            // Forced, because pendingIndex is not greater than itself and would
                            // otherwise be skipped.
                            requestIndex(pendingIndex, true)
                        }
                    }
                )
            }
        }
    }

    private fun setMaxLength(text: EditText, maxLength: Int) {
        // Replaces every existing input filter with this single length limit.
        text.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(maxLength))
    }

    /**
     * Pins the search box to the top edge at full width and 70dp high, or 70 pixels when resources
     * are unavailable. It also shows the barcode button for Barcodable fields, which onCreateView
     * hid.
     */
    private fun applyCompactLayout() {
        val constraintSet = ConstraintSet().apply { clone(mainContent) }
        constraintSet.setMargin(searchBoxContainer.id, ConstraintSet.TOP, 0)
        constraintSet.setMargin(searchBoxContainer.id, ConstraintSet.START, 0)
        constraintSet.setMargin(searchBoxContainer.id, ConstraintSet.END, 0)
        constraintSet.constrainHeight(
            searchBoxContainer.id,
            App.compositionRoot.resources?.let { TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70f, it.displayMetrics).toInt() }
                ?: 70
        )

        constraintSet.applyTo(mainContent)

        if (fieldModel.configurationHints.contains(ItemTag.Barcodable)) {
            val set = ConstraintSet().apply {
                clone(searchBoxContainer)
                setVisibility(barcodeButton.id, ConstraintSet.VISIBLE)
            }
            set.applyTo(searchBoxContainer)
        }
    }

    /**
     * Places the search box exactly over the tapped field. Example: a rect from 32 to 1048 inside
     * content spanning 0 to 1080 gives start and end margins of 32.
     */
    private fun applyAnchoredLayout() {
        if (fieldRect != null) {
            val constraintSet = ConstraintSet().apply { clone(mainContent) }
            constraintSet.setMargin(searchBoxContainer.id, ConstraintSet.TOP, fieldRect!!.top)
            constraintSet.setMargin(searchBoxContainer.id, ConstraintSet.START, fieldRect!!.left - mainContent.left)
            constraintSet.setMargin(searchBoxContainer.id, ConstraintSet.END, mainContent.right - fieldRect!!.right)
            constraintSet.constrainHeight(searchBoxContainer.id, fieldRect!!.height())
            constraintSet.applyTo(mainContent)

        } else applyCompactLayout()
    }

    /**
     * Titles the action bar with the field name and sets a tinted back-arrow icon.
     */
    private fun updateActionBar() {
        (activity as? AppCompatActivity)?.supportActionBar?.apply {
            title = fieldModel.fieldName
            setHomeAsUpIndicator(R.drawable.ic_arrow_left.getTintedDrawable(2131034186))
        }
    }

    /**
     * Uses the server's total count rather than the loaded size, so rows beyond the loaded pages
     * attach empty and trigger requestIndex. Example: total 120 with 40 loaded gives 120 rows.
     * Without results there is one state row, or none for network failures and barcode count
     * errors.
     */
    override fun getItemCount2() = (if ((searchResults?.totalResultCount ?: 0) > 0) {
        searchResults?.totalResultCount ?: 0
    } else {
        when {
            searchErrorView.error == null -> {
                if (showEmptyState) 1 else 0
            }
            (showEmptyState && (searchErrorView.error is SearchErrorView.ErrorState.FailureError
                    && ((searchErrorView.error as SearchErrorView.ErrorState.FailureError).failure is AppError.WrappedError
                    || (searchErrorView.error as SearchErrorView.ErrorState.FailureError).failure is AppError.HttpError
                    || (searchErrorView.error as SearchErrorView.ErrorState.FailureError).failure is AppError.OfflineError))
                    || (showEmptyState && (searchErrorView.error is SearchErrorView.ErrorState.CountError
                    && searchErrorView.fromBarcode))) -> 0
            showEmptyState -> 1
            else -> 0
        }
    })

    override fun bindItemHolder(position: Int, holder: RecyclerView.ViewHolder?, itemType: Int?) {
        // Only the footer row is bound here: it shows one message while a search is in flight and
        // another when none is.
        when (holder) {
            is EntryListAdapter.FooterViewHolder -> {
                holder.itemView.findViewById<TextView>(R.id.statusMessage)?.apply {

                    text = if (searchJob != null) {
                        ResourceUtils.getString(2131951981)
                    } else {
                        ResourceUtils.getString(2131951982)
                    }

                    // Rebinding with unchanged text leaves the footer as it is, so it does not
                    // flicker.
                    if (text != lastStatusText) {
                        lastStatusText = text.toString()
                        holder.itemView.apply {
                            alpha = 0f
                            animate().alpha(1f)
                        }
                    }
                }
            }
        }
    }

    /**
     * Receives a barcode through App's listener, added in onResume only for Barcodable fields, and
     * searches it as an exact match.
     */
    override fun register(newBarcode: String, result: BarcodeNameResolver?) {
        setSearchText(newBarcode)
    }

    /**
     * Positions whose item is not loaded yet select nothing.
     */
    override fun onItemSelected(position: Int) {
        searchResults?.getItemAt(position)?.let { listener?.onSearchResultSelected(it) }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        backgroundLayer.animateFade(to = .9f)
        recyclerView.animateFade(to = 1f)
        if (searchField.text?.isNotEmpty() == true) {
            searchField.imeOptions = EditorInfo.IME_ACTION_SEARCH
        } else {
            searchField.imeOptions = EditorInfo.IME_ACTION_DONE
        }

        // Uses setText rather than setTextWithoutTrigger, so the current selection's name can
        // reach the change listener set in onCreateView.
        searchField.setText(fieldModel.searchResult?.name)

        searchField.requestFocus()

        mainContent.onGlobalLayoutOnce {}

        // Before the first draw the box is put over the tapped field; the posted block then
        // animates it into the compact layout and opens the keyboard.
        mainContent.onPreDrawOnce {
            applyAnchoredLayout()
            context?.let {
                it.postWithDelay(0f) {
                    // Animates from the tapped field's position to the full search layout
                    if (fieldRect != null) {
                        TransitionManager.beginDelayedTransition(
                            mainContent,
                            TransitionSet()
                                .addTransition(Fade().setDuration(180))
                                .addTransition(ChangeBounds().setDuration(180))
                                .addListener(TransitionEndListener { layoutAnimationsEnabled = false })
                        )
                        // Changed after beginDelayedTransition so the move is animated; when the
                        // transition ends, layoutAnimationsEnabled turns false and keyboard
                        // changes start to animate.
                        applyCompactLayout()
                    }
                    (activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.showSoftInput(searchField, 0)
                }
            }
            false
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // Only a result code of 100 for the scanner request carries the "simpleBarcodeResult"
        // text, which is then searched.
        if (resultCode == 100) {
            intent?.takeIf { requestCode == SimpleBarcodeScannerActivity.requestCode }?.getStringExtra("simpleBarcodeResult")?.let {
                setSearchText(it)
            }
        }
    }

    /**
     * Fails fast for a host without the listener interface; the context is also cast to Activity
     * for the keyboard height provider.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnLiveSearchInteractionListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement OnLiveSearchInteractionListener")
        }

        keyboardHeightProvider = KeyboardHeightProvider(context as Activity)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (arguments != null) {
            // Without a FieldModel argument, onCreate returns and fieldModel stays unset.
            fieldModel = requireArguments().getParcelable<FieldModel>("fieldModel") ?: return
            fieldRect = requireArguments().getString("fieldRect")?.let { Rect.unflattenFromString(it) }
            canContinue = !requireArguments().getBoolean("requiresKnownResult", false)
        }

        creatable = fieldModel.configurationHints.contains(ItemTag.Creatable)

        // The adapter starts with the current, at first null, results and calls back through a
        // weak reference to this fragment.
        listAdapter = EntryListAdapter(requireContext(), searchResults)
        listAdapter.listenerRef = WeakReference(this)
    }

    /**
     * Rebuilds the menu with a save item only for creatable fields. It is enabled when the text is
     * non-empty and differs from the current selection's name, or when the field is nullable.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        menu.clear()

        if (creatable) {
            val saveItem = menu.addMenuItemWithIcon(R.id.action_save, 2131952879, null)
            val isActionable = searchField.text?.isNotEmpty() == true && searchField.text?.toString() != fieldModel.searchResult?.name || isNullable
            saveItem.isEnabled = isActionable
        }

        updateActionBar()

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val binding = SearchBinding.inflate(inflater, container, false)
        setHasOptionsMenu(true)

        barcodeButton = binding.liveSearchBarcodeButton
        searchBoxContainer = binding.liveSearchSearchBoxContainer
        searchErrorView = binding.liveSearchErrorView
        backgroundLayer = binding.liveSearchTransBg
        rootView = binding.liveSearchRoot
        mainContent = binding.liveSearchMainContent
        recyclerView = binding.liveSearchRecyclerview
        searchField = binding.liveSearchTextField

        // The hint is set only for a non-empty placeholder.
        if (fieldModel.placeholder?.isNullOrEmpty() == false) {
            searchField.hint = fieldModel.placeholder
        }

        setMaxLength(searchField, if (creatable) 30 else 20)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = listAdapter
        recyclerView.disableItemAnimator()
        recyclerView.addItemDecoration(
            DividerDecoration(
                binding.root.context,
                dividerHeight = App.compositionRoot.resources?.let { TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, it.displayMetrics).toInt() }
                    ?: 2
            )
        )
        // Starting a drag on the list hides the keyboard.
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    (binding.root.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
                        ?.hideSoftInputFromWindow(searchField.windowToken, 0)
                }
            }
        })
        // The keyboard's action key becomes Search for non-empty text and Done for empty text, and
        // restartInput makes the keyboard pick up the change. The search is then posted, with a
        // 0.3 delay for the first change and none after.
        searchField.setUniqueAfterTextChangeListener {
            val imeActionId =
                if (it?.isNotEmpty() == true) EditorInfo.IME_ACTION_SEARCH else EditorInfo.IME_ACTION_DONE
            if (searchField.imeOptions != imeActionId) {
                searchField.imeOptions = imeActionId

                (binding.root.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.restartInput(searchField)
            }

            invalidateOptionsMenuFor()

            val delay: Float

            if (showKeyboardOnStart) {
                showKeyboardOnStart = false
                delay = .3f
            } else {
                delay = 0f
            }

            activity?.let { activity ->
                activity.postWithDelay(delay) {
                    performSearch(extraMap = extraMap, shouldSearch = searchEnabled)
                }
            }
        }
        searchField.setOnEditorActionListener { view, actionId, event ->
            when (actionId) {
                // Done clears the text and reports a null selection.
                EditorInfo.IME_ACTION_DONE -> {
                    clearSearch(); true
                }
                else -> {
                    // Other actions are ignored while a search runs. With no results they search
                    // again with a minimum of one character, so "ab" is searched even when
                    // minSearchLength is 3.
                    if (searchJob != null) {
                        true
                    } else {
                        val resultCount = searchResults?.totalResultCount ?: 0
                        if (resultCount == 0) performSearch(1)
                        true
                    }
                }
            }
        }

        barcodeButton.setOnClickListener { requestBarcodeScan() }
        barcodeButton.setImageResource(BitmapUtils.scanIconRes())

        searchErrorView.canContinue = canContinue

        // The continue button submits the typed text as a free value.
        searchErrorView.continueButton.setOnClickListener { selectTypedValue() }

        // Hidden until applyCompactLayout shows it for Barcodable fields.
        barcodeButton.setGoneWhen(true)

        // Posted so the provider starts only after the root view is attached.
        rootView.post { keyboardHeightProvider.start() }

        return binding.root
    }

    /**
     * Only creatable fields have the save item, so only they need the menu rebuilt.
     */
    private fun invalidateOptionsMenuFor() = activity?.takeIf { creatable }?.invalidateOptionsMenu()

    /**
     * Updates searchResults for query and picks the error state, then refreshes the list and sets
     * the error view's top padding.
     */
    private fun applyResults(results: SimpleSearchResultsResponse?, query: String?, failure: AppError?) {

        var shouldRefreshEntireList = false

        // For the same query, a new page is merged into the loaded results; if either side is
        // null, the response replaces them.
        if (currentQuery == query) {
            val current = searchResults
            if (current != null && results != null) {
                try {
                    current.mergeWith(results)
                } catch (e: FieldGroupError) {
                    // a page that cannot be merged is left out
                }
            } else {
                searchResults = results
                shouldRefreshEntireList = true
            }
        } else {
            searchResults = results
            currentQuery = query
            shouldRefreshEntireList = true
        }

        val query = currentQuery
        val queryLength = query?.length ?: 0

        if (queryLength >= 0) {

            // Example: a creatable field, the query "abc" and zero results give CountError(3); any
            // failure gives FailureError; otherwise no error is shown.
            val errorForState: SearchErrorView.ErrorState? = when {
                failure == null && ((searchResults?.totalResultCount ?: 0) < 1) -> {
                    if (creatable) {
                        SearchErrorView.ErrorState.CountError(queryLength)
                    } else {
                        SearchErrorView.ErrorState.CountError()
                    }
                }
                failure != null -> SearchErrorView.ErrorState.FailureError(failure)
                else -> null
            }
            searchErrorView.showError(errorForState, 250L)
        }
        refreshList()

        // The list jumps to the top only when it was replaced and has results.
        if (shouldRefreshEntireList) {

            if ((searchResults?.totalResultCount ?: 0) > 0) {
                recyclerView.scrollToPosition(0)
            }
        }
        // Network-type failures and barcode count errors get no top padding; these are the cases
        // where getItemCount2 shows no state row. Every other state gets a 60dp top padding.
        when (searchErrorView.error) {
            is SearchErrorView.ErrorState.FailureError -> {
                when ((searchErrorView.error as SearchErrorView.ErrorState.FailureError).failure) {
                    is AppError.WrappedError, is AppError.HttpError, is AppError.OfflineError -> {
                        searchErrorView.setPadding(0, 0, 0, 0)
                    }
                    else -> {
                        searchErrorView.setPadding(0, App.compositionRoot.resources?.let { TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60f, it.displayMetrics).toInt() } ?: 60, 0, 0)
                    }
                }
            }
            is SearchErrorView.ErrorState.CountError -> {
                if (searchErrorView.fromBarcode) {

                    searchErrorView.setPadding(0, 0, 0, 0)
                } else {
                    searchErrorView.setPadding(0, App.compositionRoot.resources?.let { TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60f, it.displayMetrics).toInt() } ?: 60, 0, 0)
                }
            }
            else -> {
                searchErrorView.setPadding(0, App.compositionRoot.resources?.let { TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60f, it.displayMetrics).toInt() } ?: 60, 0, 0)
            }
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Stops the keyboard provider and drops the host reference when the fragment leaves the
        // activity.
        keyboardHeightProvider.close()
        listener = null
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // Save submits the typed text as a free value.
            R.id.action_save -> {
                selectTypedValue(); true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    /**
     * The keyboard and barcode listeners are removed while paused and added again in onResume.
     */
    override fun onPause() {
        super.onPause()
        keyboardHeightProvider.setListener(null)
        App.removeListener(this)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        val item = menu.findItem(R.id.action_save)
        if (item != null) {
            // Uses the same enabling rule as onCreateOptionsMenu, but only colors the title, at
            // full alpha or at half alpha.
            val isEnabled = searchField.text?.isNotEmpty() == true && searchField.text?.toString() != fieldModel.searchResult?.name || isNullable
            val ssb = SpannableStringBuilder()
            ssb.appendSpannedText(
                ResourceUtils.getString(2131952879),
                ForegroundColorSpan(
                    ColorUtils.resolveColorWithAlpha(App.compositionRoot, R.color.color_primary, if (isEnabled) 1f else .5f)
                ),
                DialogHelper.typefaceSpan()
            )
            item.title = ssb
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val permission = CameraPermission
        // The scanner opens only when CameraPermission accepts the result for its own request
        // code.
        if (permission.matchesRequestCode(requestCode)) {
            activity?.takeIf { permission.onActivityPermissionsResult(it, requestCode, permissions, grantResults, ResourceUtils.getString(2131952032)) }?.run { openBarcodeScanner() }
        }
    }

    override fun onResume() {
        super.onResume()

        keyboardHeightProvider.setListener(this)
        if (fieldModel.configurationHints.contains(ItemTag.Barcodable)) {
            App.addListener(this)
        }
    }

    override fun onStart() {
        super.onStart()
    }

    /**
     * Important methods for watching the keyboard and resizing the container views accordingly.
     */
    override fun onSizeChanged(height: Int, width: Int) {

        // The opening transition and animateClose run their own transitions, so no second one
        // starts during them. With the keyboard hidden and more than one row, the margin also
        // changes without animation.
        if (!layoutAnimationsEnabled && closing == false) {
            if (height <= 0 && listAdapter.itemCount > 1) {
                applyCompactAndReturn(height)
                return
            }
            TransitionManager.beginDelayedTransition(
                rootView,
                TransitionSet()
                    .addTransition(ChangeBounds())
                    .addTransition(Fade())
                    .excludeTarget(recyclerView, true)
            )
        }
        applyCompactAndReturn(height)
    }

    /**
     * Sets the content's bottom margin to the keyboard height, so the list ends above the
     * keyboard; a height of 0 removes the margin.
     */
    private fun applyCompactAndReturn(height: Int) {

        val constraintSet = ConstraintSet().apply { clone(rootView) }
        constraintSet.setMargin(mainContent.id, ConstraintSet.BOTTOM, height)
        constraintSet.applyTo(rootView)
    }

    /**
     * Fades in rows past lastAnimatedPosition with a stagger: three rows attaching together start
     * after 0, 40 and 80 ms. A position with no loaded item asks requestIndex for the next page.
     */
    override fun onItemViewAttached(position: Int, itemView: View) {
        val item = searchResults?.getItemAt(position)

        if (item != null) {
            if (position > lastAnimatedPosition) {
                animationDelay += 40L
                itemView?.alpha = 0f
                val animator = itemView?.animate()?.alpha(1f)?.setDuration(250L)?.setStartDelay(maxOf(animationDelay - 40L, 0L))
                animator?.withEndAction { decrementAnimationDelay() }
                animator?.start()
                lastAnimatedPosition = position
            } else {
                itemView?.alpha = 1f
            }
        } else {
            requestIndex(position)
        }
    }

    /**
     * Lets the host submit the typed text as a free value.
     */
    fun selectTypedValueNow() {
        selectTypedValue()
    }

    /**
     * Fades out the background and list and moves the search box back over the field. When that
     * move ends, the root fades for 100ms and completion runs. Setting closing keeps onSizeChanged
     * from starting transitions meanwhile.
     */
    fun animateClose(completion: () -> Unit) {
        closing = true
        backgroundLayer.animateFadeOut(.8f)
        recyclerView.animateFadeOut()

        searchErrorView.showError(null, 100L)

        TransitionManager.beginDelayedTransition(
            mainContent,
            TransitionSet()
                .addTransition(Fade().setDuration(180))
                .addTransition(ChangeBounds().setDuration(180).addListener(TransitionEndListener {
                    rootView.animateFadeOut(duration = 100L) { completion() }
                }))
                .excludeTarget(recyclerView, true)
        )
        applyAnchoredLayout()
        val set = ConstraintSet()
        set.clone(searchBoxContainer)
        // The barcode button is hidden for the closing layout, which has no room for it.
        set.setVisibility(barcodeButton.id, ConstraintSet.GONE)
        set.applyTo(searchBoxContainer)

    }

}
