package com.ixrozo.norvano.activity

import app.model2.ExtractionDetailsProcess2
import app.model2.FieldGroupError
import app.model2.FieldModel
import app.model2.ItemTag
import app.model2.QuickSearchResults
import app.pager.SearchResultsAdapter
import app.ui.binding.SearchBinding
import com.ixrozo.norvano.*
import network.RequestHandle
import util.TransitionEndListener
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Rect
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.TransitionManager
import androidx.transition.AutoTransition
import androidx.transition.ChangeBounds
import androidx.transition.TransitionSet
import java.lang.ref.WeakReference
import kotlin.math.max
import com.ixrozo.norvano.getLocalizedString
import com.ixrozo.norvano.postWithDelay

/**
 * A search overlay that can optionally be anchored to a specific field rectangle
 * and drives a scrollable results list with incremental, paged quick searches.
 *
 * The fragment owns three coordinated responsibilities:
 *  1. **Layout orchestration** – animates between full-width vs. field-anchored layouts
 *     and keeps the constraints in step with the keyboard height.
 *  2. **Search lifecycle** – cancels stale requests, merges paginated results
 *     (with forced reloads when offsets advance), and communicates loading/error
 *     state through [SearchErrorView].
 *  3. **Barcode bridge** – registers with [App] listeners so external scans can populate the
 *     field and immediately execute a search.
 */
class LiveSearchFragment2: Fragment(), RecyclerItemListener, DimensionListener, Navigator {

    /** Whether the search field takes the focus (and the keyboard) when the panel opens. */
    private var autoFocus = true

    fun setAutoFocus(autoFocus: Boolean) {
        this.autoFocus = autoFocus
    }

    /**
     * All inputs travel in the arguments bundle, so the system can recreate the fragment with
     * them.
     */
    companion object Factory {

        fun create(
            field: FieldModel,
            fieldRect: Rect?,
            requiresKnownResult: Boolean = false,
        ): LiveSearchFragment2 {

            val fragment = LiveSearchFragment2()

            val args = Bundle()

            args.putParcelable("fieldModel", field)

            fieldRect?.let {

                // The rect is stored flattened and read back in onCreate. With no rect the key is
                // absent and the default full-width layout is used.
                args.putString("fieldRect", it.flattenToString())
            }

            args.putBoolean(
                "barcodable",
                field.configurationHints.contains(ItemTag.Barcodable),
            )

            args.putBoolean("requiresKnownResult", requiresKnownResult)

            fragment.arguments = args
            return fragment
        }
    }

    interface OnLiveSearchInteractionListener {

        fun onResultSelected(result: ExtractionDetailsProcess2) {}
    }

    // <editor-fold desc="Properties">

    init {

        setHasOptionsMenu(true)
    }

    /**
     * Typed queries need at least 2 characters. The IME search action lowers this to 1 when
     * nothing is listed.
     */
    private val defaultSearchLength = 2

    /**
     * searchQuery is the query the shown searchResult belongs to. pendingQuery is the query of the
     * latest request.
     */
    private var searchResult: QuickSearchResults? = null
    private var searchQuery: String? = null
    private var pendingQuery: String? = null

    private lateinit var field: FieldModel

    private lateinit var listAdapter: SearchResultsAdapter

    private lateinit var keyboardHeightProvider: KeyboardHeightProvider

    private lateinit var recyclerView: RecyclerView
    private lateinit var searchField: ClearableEditText
    private lateinit var rootView: ConstraintLayout
    private lateinit var mainContent: ConstraintLayout
    private lateinit var barcodeButton: ImageButton
    private lateinit var searchBoxContainer: ConstraintLayout
    private lateinit var searchErrorView: SearchErrorView
    private lateinit var backgroundLayer: FrameLayout

    private var fieldRect: Rect? = null
    private var listener: OnLiveSearchInteractionListener? = null
    private var searchJob: RequestHandle? = null
    private var pendingJob: RequestHandle? = null
    /**
     * -1 means no row has been animated, or no page requested, since the last new search.
     */
    private var lastAnimatedPosition = -1
    private var loadedPosition = -1
    private var animationDelay = 0L
    private var lastHint: String? = null
    private var creatable = false
    private var requiresKnownResult = true
    private var hasFooter = true
    private var transitionsEnabled = true
    private var transitionInProgress = false
    private var allowShortQuery = false
    // </editor-fold>

    // <editor-fold desc="Lifecycle/UI callbacks">

    /**
     * Prepares search text, animates background layers, and schedules layout measurement.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {

        super.onActivityCreated(savedInstanceState)

        // The dim layer stops at alpha 0.9, so the screen behind stays faintly visible.
        backgroundLayer.animateFade(to = 0.9f)

        recyclerView.animateFade(to = 1f)

        searchField.imeOptions = EditorInfo.IME_ACTION_SEARCH
        searchField.setText(field.searchResult?.name)
        if (autoFocus) searchField.requestFocus()

        mainContent.onGlobalLayoutOnce {
        }

        mainContent.onPreDrawOnce {
            applyRectConstraints()
            context?.let { ctx ->
                ctx.postWithDelay(0.0F) {
                    fieldRect?.let {
                        // Only a field-anchored panel animates from the field to the full-width
                        // layout. Without a rect, applyRectConstraints has already applied the
                        // default layout, so transitionsEnabled stays true and keyboard resizes
                        // are never animated.
                        TransitionManager.beginDelayedTransition(mainContent, TransitionSet().addTransition(ChangeBounds().setDuration(180L)).addTransition(AutoTransition().setDuration(180L)).addListener(TransitionEndListener {
                            // Keyboard resizes are animated once the opening transition is done
                            transitionsEnabled = false
                        }))
                        applyDefaultConstraints()
                    }
                    val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                    // The keyboard is requested only after the layout switch has been scheduled.
                    if (autoFocus) imm?.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0)
                }
            }

            false
        }
    }

    /**
     * Puts a scanned barcode into the search field and searches for it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the scanner's request code with result code 100 and data is accepted. A missing
        // extra is ignored.
        if (resultCode == 100 && data != null && requestCode == SimpleBarcodeScannerActivity.requestCode) {
            val result = data.getStringExtra("simpleBarcodeResult") ?: return
            setQueryAndSearch(result)
        }
    }

    /**
     * Ensures parent activity implements [OnLiveSearchInteractionListener] and primes the keyboard provider.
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

    /**
     * Unpacks arguments, seeds the adapter, and prepares initial UI state.
     */
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        val args = arguments

        if (args != null) {

            field = args.getParcelable<FieldModel>("fieldModel") ?: return

            fieldRect = args.getString("fieldRect")?.let {
                Rect.unflattenFromString(it)
            }

            // When arguments exist, a missing key reads false, overriding the field default of
            // true.
            requiresKnownResult = args.getBoolean("requiresKnownResult", false)
        }

        creatable = field.configurationHints.contains(ItemTag.Creatable)

        listAdapter = SearchResultsAdapter(requireContext(), searchResult).also {
            // The adapter holds this fragment only weakly, so it does not keep the fragment alive.
            it.listenerRef = WeakReference(this@LiveSearchFragment2)
        }

        updateActionBarTitle()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        // Items the host added before this fragment's menu pass are removed while the search
        // overlay is open.
        menu.clear()
    }

    /**
     * Inflates the layout, configures the [RecyclerView], wires listeners, and stores references.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val viewBinding = SearchBinding.inflate(inflater, container, false)

        setHasOptionsMenu(true)

        barcodeButton = viewBinding.liveSearchBarcodeButton
        searchBoxContainer = viewBinding.liveSearchSearchBoxContainer
        searchErrorView = viewBinding.liveSearchErrorView
        backgroundLayer = viewBinding.liveSearchTransBg
        rootView = viewBinding.liveSearchRoot
        mainContent = viewBinding.liveSearchMainContent
        recyclerView = viewBinding.liveSearchRecyclerview
        searchField = viewBinding.liveSearchTextField

        // Layout manager for the RecyclerView
        recyclerView.layoutManager = this.let { fragment ->
            LinearLayoutManager(fragment.context)
        }

        recyclerView.disableItemAnimator()

        // attach the adapter
        recyclerView.adapter = listAdapter

        // inject a divider decoration
        val rootContext = viewBinding.root.context

        val appResources: Resources? = App.appContext.resources
        // 2dp, e.g. 4 px at density 2.0, or a raw 2 px if resources are missing.
        val dividerHeight = if (appResources != null) {
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2F, appResources.displayMetrics).toInt()
        } else {
            2
        }

        recyclerView.addItemDecoration(
            DividerDecoration(
                rootContext, dividerHeight = dividerHeight
            )
        )

        // hide the keyboard once the user starts dragging the list
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    val imm = viewBinding.root.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                    imm?.hideSoftInputFromWindow(searchField.windowToken, 0)
                }
            }
        })

        // listen to changing text triggers in the search view
        searchField.setUniqueAfterTextChangeListener {
            // Creatable fields refresh the menu on every text change.
            invalidateMenuIfCreatable()
            performSearch(defaultSearchLength)
        }

        searchField.setOnEditorActionListener { v, actionId, event ->

            if (searchJob != null) {
                return@setOnEditorActionListener true
            }
            // Only when nothing is listed, including before any result, may a one-character query
            // be searched explicitly.
            if ((searchResult?.totalResultCount ?: 0) == 0) {
                performSearch(1)
            }
            true
        }

        barcodeButton.setOnClickListener { _ ->
            startActivityForResult(Intent(context, SimpleBarcodeScannerActivity::class.java), SimpleBarcodeScannerActivity.requestCode)
        }

        barcodeButton.setImageResource(BitmapUtils.themeIconRes)

        searchErrorView.canContinue = false

        barcodeButton.setGoneWhen(true)

        // Posting delays listening until the returned view is attached.
        rootView.post {
            keyboardHeightProvider.start()
        }

        return viewBinding.root
    }

    /**
     * Stops listening for keyboard height updates and releases the activity reference.
     */
    override fun onDetach() {
        super.onDetach()

        keyboardHeightProvider.close()

        listener = null
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()

        // The keyboard and barcode listeners are removed on pause and re-added on resume. Barcode
        // scans register only for barcodable fields.
        keyboardHeightProvider.setListener(null)
        App.removeListener(this)
    }

    override fun onResume() {
        super.onResume()

        keyboardHeightProvider.setListener(this)

        if (field.configurationHints.contains(ItemTag.Barcodable)) {

            App.addListener(this)
        }
    }
    // </editor-fold>

    /**
     * Sets the provided text and triggers a search, placing the caret at the end.
     */
    // <editor-fold desc="Search helpers">
    private fun setQueryAndSearch(text: String) {
        // Setting the text without the trigger keeps the change listener from starting a second
        // search. A one-character scan falls below the minimum length and clears the results
        // unless short queries are allowed.
        searchField.setTextWithoutTrigger(text)
        if (text.isNotEmpty()) {
            searchField.setSelection(text.length)
        }
        performSearch(fromBarcode = true)
    }

    /**
     * Executes a quick search once the query satisfies [minLength].
     */
    private fun performSearch(minLength: Int = defaultSearchLength, fromBarcode: Boolean = false) {

        val query = searchField.text?.toString() ?: return

        val datatype = field.dataType

        synchronized(this) {

            // Any shown error is cleared before each attempt.
            searchErrorView.showError(null, 100L)

            searchJob?.run {
                // The cancelled request's callback is also filtered out below by the pendingQuery
                // check.
                cancel()
                searchJob = null
            }
            if (query.length < minLength && !allowShortQuery) {
                // Too short a query empties the list and sets pendingQuery to null, so any late
                // response is dropped.
                applyResult(null, "", null)
                pendingQuery = null
                return
            } else {
                pendingQuery = query
                refreshAdapter()

                val fragmentRef = WeakReference(this@LiveSearchFragment2)

                searchJob = ApiClient.quickSearchList(query, typeList = listOf(datatype), exactMatch = fromBarcode) { result, failure ->

                    val fragment = fragmentRef.get() ?: return@quickSearchList

                    val host = fragment.activity

                    // Callbacks are ignored once the fragment is detached or its host is
                    // finishing.
                    if (host?.isFinishing != false) {
                        return@quickSearchList
                    }

                    // Reject cancelled requests
                    if (failure is AppError.UnspecifiedError) {
                        return@quickSearchList
                    }

                    synchronized(fragment) {

                        // A response for any query other than the latest requested one is dropped,
                        // even if it was not cancelled.
                        if (fragment.pendingQuery != query) {
                            return@quickSearchList
                        }

                        fragment.searchJob = null

                        fragment.pendingJob?.run {
                            cancel()
                            fragment.pendingJob = null
                        }

                        // A new query resets the paging marker, so the next empty row can request
                        // a page again.
                        fragment.loadedPosition = -1

                        // searchResult still holds the previous results here because applyResult
                        // runs below. If earlier results were showing, rows of the new first page
                        // count as already animated and appear without a fade. On a first result
                        // every row fades in.
                        fragment.lastAnimatedPosition = if ((searchResult?.totalResultCount ?: 0) > 0) {
                            result?.items?.size ?: -1
                        } else {
                            -1
                        }

                        fragment.animationDelay = 0L

                        fragment.searchErrorView.fromBarcode = fromBarcode

                        fragment.applyResult(result, query, failure)

                        println(failure)

                        if (fromBarcode) {
                            // A scanned barcode selects its first match straight away
                            var selected = false
                            // A scan selects its first match after a short delay. With no match,
                            // or no host left, only the menu is refreshed, and only for creatable
                            // fields.
                            val item = result?.items?.firstOrNull()
                            if (item != null) {
                                fragment.searchField.setTextWithoutTrigger(item.name())
                                val currentHost = fragment.activity
                                if (currentHost != null) {
                                    currentHost.postWithDelay(0.1F) {
                                        fragment.listener?.onResultSelected(item)
                                    }
                                    selected = true
                                }
                            }
                            if (!selected) {
                                invalidateMenuIfCreatable()
                            }
                        }
                    }
                }

                if (fromBarcode) {
                    activity?.showFadingOverlay(searchJob)
                }

                return
            }
        }
    }

    /**
     * Fetches the next page of results when the user scrolls near the current boundary.
     */
    private fun loadNextPage(last: Int, force: Boolean = false) {

        synchronized(this) {

            val searchResult = searchResult
            val query = searchQuery
            // Nothing is fetched without a next page or a current query.
            searchResult?.nextURLPath ?: return
            if (query == null) {
                return
            }

            // Avoid getting further ahead than we need to
            if (!force && last <= loadedPosition) {
                return
            }

            // The position is recorded even while a page is in flight, so the retry after that
            // fetch aims at the farthest row requested.
            loadedPosition = last

            if (pendingJob != null) {
                return
            }

            val fragmentRef = WeakReference(this@LiveSearchFragment2)
            val nextPath = searchResult.nextURLPath

            pendingJob = ApiClient.fetchNextSearch(searchResult) { result, failure ->

                val fragment = fragmentRef.get() ?: return@fetchNextSearch

                val host = fragment.activity

                if (host?.isFinishing != false) {
                    return@fetchNextSearch
                }

                synchronized(fragment) {
                    // pendingJob is cleared before the query check, so a stale page never blocks
                    // later page loads.
                    fragment.pendingJob = null
                    if (fragment.searchQuery != query) {
                        return@fetchNextSearch
                    }
                    // With an unchanged query this merges the page into the current list and keeps
                    // the scroll position.
                    fragment.applyResult(result, query, failure)
                }

                // We're still waiting to populate a certain position - try again, unless the page
                // could not be merged and the next page is still the one just fetched
                if (failure == null && fragment.loadedPosition != -1
                    && (fragment.searchResult?.getItemAt(fragment.loadedPosition) == null)
                    && fragment.searchResult?.nextURLPath != nextPath) {
                    fragment.loadNextPage(fragment.loadedPosition, force = true)
                }
            }
        }
    }

    /**
     * Seeds the adapter with fresh dataset and notifies observers.
     */
    private fun refreshAdapter() {
        val result = searchResult
        searchQuery?.let {
            if (it.isNotEmpty()) {
                // An empty query leaves the items' searchedText unchanged.
                result?.items?.forEach { itemDetails ->
                    itemDetails.searchedText = it
                }
            }
        }
        listAdapter.dataSource = result
        listAdapter.notifyDataSetChanged()
    }
    // </editor-fold>

    // <editor-fold desc="Layout transitions">

    /**
     * Restores the default, full-width positioning for the search panel.
     *
     * Shows [barcodeButton] for barcodable fields.
     */
    private fun applyDefaultConstraints() {

        val constraintSet = ConstraintSet().apply {
            clone(mainContent)

            // Default layout: flush to the top and both sides, 70dp high, e.g. 210 px at density
            // 3.0.
            setMargin(searchBoxContainer.id, ConstraintSet.TOP, 0)
            setMargin(searchBoxContainer.id, ConstraintSet.START, 0)
            setMargin(searchBoxContainer.id, ConstraintSet.END, 0)
            val resources: Resources? = App.appContext.resources
            constrainHeight(searchBoxContainer.id, if (resources != null) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70F, resources.displayMetrics).toInt() else 70)
        }

        constraintSet.applyTo(mainContent)

        // The barcode button becomes visible here only for barcodable fields.
        if (field.configurationHints.contains(ItemTag.Barcodable)) {
            ConstraintSet().apply {
                clone(searchBoxContainer)
                setVisibility(barcodeButton.id, View.VISIBLE)
                applyTo(searchBoxContainer)
            }
        }
    }

    /**
     * Places the search box over the field using [fieldRect], falling back to the default layout.
     */
    private fun applyRectConstraints() {
        val rect = fieldRect ?: run { applyDefaultConstraints(); return }

        val constraintSet = ConstraintSet().apply {
            clone(mainContent); setMargin(searchBoxContainer.id, ConstraintSet.TOP, rect.top)
            // The margins are the field's offsets inside mainContent. With mainContent spanning
            // 0..1080 and the rect 40..1040, both margins are 40.
            setMargin(searchBoxContainer.id, ConstraintSet.START, rect.left - mainContent.left)
            setMargin(
                searchBoxContainer.id,
                ConstraintSet.END,
                mainContent.right - rect.right
            )
            constrainHeight(searchBoxContainer.id, rect.height())
        }
        constraintSet.applyTo(mainContent)

    }

    /**
     * Animates the panel back onto the field and fades the overlay out, then calls [completion].
     */
    fun dismiss(completion: () -> Unit) {

        // This blocks animated keyboard resizes while the panel returns.
        transitionInProgress = true

        backgroundLayer.animateFadeOut(0.8F)

        recyclerView.animateFadeOut()

        searchErrorView.showError(null, 100L)

        TransitionManager.beginDelayedTransition(
            mainContent,
            TransitionSet().addTransition(ChangeBounds().setDuration(180L)).addTransition(AutoTransition().setDuration(180L).addListener(TransitionEndListener {
                // completion runs only after the transition ends and the 100 ms root fade
                // finishes.
                rootView.animateFadeOut(duration = 100L) { completion() }
            }))
        )

        applyRectConstraints()

        ConstraintSet().apply {
            clone(searchBoxContainer)
            // The barcode button is hidden for the way back onto the field.
            setVisibility(barcodeButton.id, View.GONE)
            applyTo(searchBoxContainer)
        }
    }
    // </editor-fold>

    // <editor-fold desc="Misc helpers">
    override fun register(newBarcode: String, result: BarcodeNameResolver?) {

        setQueryAndSearch(newBarcode)
    }

    /**
     * Updates the host action bar title to match the field metadata.
     */
    private fun updateActionBarTitle() {

        val appCompatActivity = activity as? AppCompatActivity

        appCompatActivity?.supportActionBar?.setTitle(field.fieldName)
    }

    /**
     * Requests a menu refresh when the field allows creation of new values.
     */
    private fun invalidateMenuIfCreatable() {

        if (!creatable)
            return

        activity?.invalidateOptionsMenu()
    }

    /**
     * Merges or replaces the current result set and surfaces the appropriate error state.
     */
    private fun applyResult(result: QuickSearchResults?, query: String?, failure: AppError?) {

        // Pages merge only when the query is unchanged and both result sets exist. A
        // FieldGroupError from the merge is swallowed and the current list stays as it was. A new
        // query or a null result replaces the list, and a null result clears it.
        val needsScrollReset: Boolean = if (searchQuery == query && searchResult != null && result != null) {
            try {
                searchResult!!.mergeWith(result)
            } catch (ignored: FieldGroupError) {}
            // Results were merged into the current list, so keep the scroll position
            false
        } else {
            searchResult = result
            searchQuery = query
            true
        }

        // A null or empty query leaves the error view untouched; performSearch has already cleared
        // it.
        val hasQuery = searchQuery?.length ?: 0 > 0

        if (hasQuery) {

            // CountError means no failure and zero results. In every other case FailureError wraps
            // the failure, which is null when results arrived.
            val errorState = if (failure == null && (searchResult?.totalResultCount ?: 0) < 1) {

                SearchErrorView.ErrorState.CountError()
            } else {

                SearchErrorView.ErrorState.FailureError(failure)
            }

            searchErrorView.showError(errorState, 250L)
        }

        refreshAdapter()

        // Reset scroll position
        if (needsScrollReset && (searchResult?.totalResultCount ?: 0) > 0) {

            recyclerView.scrollToPosition(0)
        }

        val errorState = searchErrorView.error

        val connectionError = (errorState is SearchErrorView.ErrorState.FailureError
                && (errorState.failure is AppError.WrappedError
                || errorState.failure is AppError.HttpError
                || errorState.failure is AppError.OfflineError)
                )

        // These two cases match the ones where itemCount2 drops the footer row.
        val top = if (connectionError) {
            0 // No top padding for connection errors
        } else if ((errorState is SearchErrorView.ErrorState.CountError) && searchErrorView.fromBarcode) {
            0 // No top padding for barcode searches without results
        } else {
            val resources: Resources? = App.appContext.resources
            if (resources != null) {
                // 60dp, e.g. 180 px at density 3.0, or a raw 60 px if resources are missing.
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60F, resources.displayMetrics).toInt()
            } else {
                60
            }
        }

        searchErrorView.setPadding(0, top, 0, 0)
    }
    // </editor-fold>

    // <editor-fold desc="Listener callbacks">

    /**
     * Handles row selection by forwarding the chosen result to the host.
     */
    override fun onItemSelected(position: Int) {
        // Rows whose page has not loaded have no item, so taps on them do nothing.
        searchResult?.getItemAt(position)?.let {

            listener?.onResultSelected(it)
        }
    }

    /**
     * Fades rows in as they first appear and loads the next page when a row has no data yet.
     */
    override fun onItemViewAttached(position: Int, view: View) {

        if (searchResult?.getItemAt(position) == null) {
            loadNextPage(position)
        } else if (lastAnimatedPosition < position) {

            // New rows are staggered by 40 ms. The first new row starts at 0, the second at 40 and
            // the third at 80. Each finished fade gives back 40 ms, so later rows don't wait on
            // ones that have already appeared.
            animationDelay += 40L

            view?.alpha = 0F

            val animator = view?.animate()?.alpha(1F)?.setDuration(250L)?.setStartDelay(max(animationDelay - 40L, 0L))

            animator?.withEndAction { animationDelay -= 40L }
            animator?.start()

            // Each row fades in only once, the first time it shows past the last animated
            // position.
            lastAnimatedPosition = position
        }
    }

    /**
     * Updates the footer row's hint text and fades it in when it changes.
     */
    override fun bindItemHolder(
        position: Int,
        holder: RecyclerView.ViewHolder?,
        sectionIndex: Int?,
    ) {

        val holder = holder ?: return

        val footerHolder = holder as? SearchResultsAdapter.SearchFooterViewHolder ?: return

        footerHolder.itemView?.let {

            val footerText = it.findViewById<TextView>(R.id.text1) ?: return@let

            // The hint reflects whether a search was running when the row was bound.
            footerText.text = if (searchJob != null) {
                getLocalizedString(R.string.search_again_hint)
            } else {
                getLocalizedString(R.string.no_results_hint)
            }

            // The footer fades only when its text changes, not on every rebind.
            if (footerText.text != lastHint) {
                lastHint = footerText.text.toString()
                it.alpha = 0F
                it.animate().alpha(1F)
            }
        }
    }

    /**
     * Derives the number of rows to display, including footers and status cards.
     *
     * @return Dynamic item count from the current search result.
     */
    override fun getItemCount2(): Int {

            // This is the total count, not the loaded count. Rows past the loaded pages show empty
            // and trigger onItemDisplayed to load more.
            val totalResultsCount = searchResult?.totalResultCount ?: 0

            if (totalResultsCount > 0) {
                return totalResultsCount
            }


            // With no results, a single footer row shows unless the failure is a connection error
            // or a scan found nothing.
            val errorState = searchErrorView.error ?: return if (hasFooter) 1 else 0

            if (hasFooter) {
                if (errorState is SearchErrorView.ErrorState.FailureError
                    && (((errorState.failure is AppError.WrappedError
                            || errorState.failure is AppError.HttpError
                            || errorState.failure is AppError.OfflineError)))
                ) {
                    return 0
                }

                if ((errorState is SearchErrorView.ErrorState.CountError) && searchErrorView.fromBarcode) {
                    return 0
                }
            }

            return if (hasFooter) 1 else 0
        }

    // </editor-fold>

    /**
     * Saves whether dismiss animations are running.
     */
    fun setTransitionInProgress(inProgress: Boolean) {

        transitionInProgress = inProgress
    }

    /**
     * Saves whether queries shorter than the minimum length are still searched.
     */
    fun setAllowShortQuery(value: Boolean) {

        this.allowShortQuery = value
    }

    /**
     * Responds to keyboard insets by shrinking the list height on demand.
     */
    override fun onSizeChanged(height: Int, previousHeight: Int) {

        // Resizes animate only after the opening transition has ended and while no dismiss is
        // running. A keyboard that closes with more than one row listed jumps instead of
        // animating.
        if (!transitionsEnabled && !transitionInProgress && !(height <= 0 && listAdapter.itemCount > 1)) {
            TransitionManager.beginDelayedTransition(rootView, TransitionSet().addTransition(AutoTransition()).addTransition(ChangeBounds()))
        }

        ConstraintSet().apply {
            clone(rootView)
            // The panel's bottom margin equals the keyboard height. An 800 px keyboard ends the
            // content 800 px above the bottom.
            setMargin(mainContent.id, ConstraintSet.BOTTOM, height)
            applyTo(rootView)
        }
    }
}
