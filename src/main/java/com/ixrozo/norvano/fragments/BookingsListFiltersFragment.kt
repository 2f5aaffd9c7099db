/*
 * Shows the filters of a FilterState as a list. Tapping a row opens an editor through
 * FieldEditorLauncher. Reset, remember-checkbox and upward-swipe events are passed to the host,
 * which must implement OnListFragmentInteractionListener. The lifecycle sets things up in order:
 * onAttach binds the listener, onCreate builds the gesture detector and configures the launcher,
 * onCreateView builds the views and adapter hooks, and onActivityCreated copies the argument
 * filters into filterModel and loads them into the list. Search results reach the host's listener,
 * go back to this fragment through getFragment(), and are handed to callbacks held by the
 * launcher.
 */
package com.ixrozo.norvano.fragments

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.GestureDetectorCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.model2.ExtractionDetailsProcess2
import app.model2.FieldModel
import app.model2.SearchFilter
import app.model2.FilterRowItem
import app.model2.FilterState
import app.model2.SimpleSearchResult
import app.ui.binding.GestureListBinding2
import com.ixrozo.norvano.App
import com.ixrozo.norvano.DividerDecoration
import com.ixrozo.norvano.FieldEditorLauncher
import com.ixrozo.norvano.ItemSource
import com.ixrozo.norvano.R
import com.ixrozo.norvano.SwipeGestureListener
import com.ixrozo.norvano.activity.LiveSearchFragment2
import com.ixrozo.norvano.activity.LiveSearchHost
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.adapters.ModelAdapter
import com.mikepenz.fastadapter.listeners.OnBindViewHolderListenerImpl

/**
 * A fragment representing a list of Items.
 *
 * Activities containing this fragment MUST implement the
 * [OnListFragmentInteractionListener] interface.
 */
class BookingsListFiltersFragment : Fragment(), ItemSource, LiveSearchHost, LiveSearchFragment2.OnLiveSearchInteractionListener {
    companion object {
        /**
         * The state is stored under "filters_model", and onActivityCreated reads it back with the
         * same key.
         */
        fun newInstance(filters: FilterState): BookingsListFiltersFragment {
            return BookingsListFiltersFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("filters_model", filters)
                }
            }
        }
    }

    /**
     * This stays 1 in this class, so onCreateView uses a LinearLayoutManager; a value above 1
     * would switch to a grid.
     */
    private var columnCount = 1
    private var listener: OnListFragmentInteractionListener? = null
    /**
     * Readable from outside, but only replaced internally: resetFilters swaps in a new empty
     * state, while onActivityCreated copies into the existing instance.
     */
    var filterModel = FilterState.createEmpty()
        private set
    private lateinit var motionDetector: GestureDetectorCompat
    private lateinit var binding: GestureListBinding2
    private lateinit var recyclerView: RecyclerView
    private val filterPresenter = FieldEditorLauncher()
    private lateinit var rememberCheckBox: CheckBox

    /**
     * Wraps each SearchFilter model in a FilterRowItem; this is the only adapter combined into the
     * FastAdapter below.
     */
    private val itemSelector: ModelAdapter<SearchFilter, FilterRowItem> = ModelAdapter { u0 ->
        FilterRowItem(
            u0
        )
    }

    private val adapter: FastAdapter<FilterRowItem> = FastAdapter.with(listOf(itemSelector))

    /**
     * An upward swipe is reported to the host and consumed; any other direction falls back to the
     * base handling.
     */
    private var touchCallback: SwipeGestureListener = object : SwipeGestureListener() {
        override fun onSwipe(direction: Direction): Boolean {
            when (direction) {
                Direction.up -> {
                    listener?.onUp()
                    return true
                }
                else -> return super.onSwipe(direction)
            }
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        binding = GestureListBinding2.inflate(inflater, container, false)
        val ctx = binding.root.context
        recyclerView = binding.itemsList
        rememberCheckBox = binding.checkBox
        recyclerView.layoutManager = when {
            columnCount <= 1 -> LinearLayoutManager(ctx)
            else -> GridLayoutManager(ctx, columnCount)
        }
        // This must be set before the adapter is attached, because RecyclerView rejects changing
        // stable ids once the adapter has observers.
        adapter.setHasStableIds(true)

        setupAdapterHooks()
        recyclerView.adapter = adapter
        val dividerColor = R.color.DividerColor
        // 1dp in pixels, 1px when no resources are available
        val dividerSize = App.instance.resources?.let {
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, it.displayMetrics).toInt()
        } ?: 1
        val decorator = DividerDecoration(
            ctx, dividerColor, dividerSize
        )
        recyclerView.addItemDecoration(decorator)
        rememberCheckBox.typeface = ResourcesCompat.getFont(ctx, R.font.roboto_medium)
        binding.actionButton.setOnClickListener {
            notifyRememberChecked()
        }
        binding.statusText.setOnClickListener {
            resetFilters()
        }

        // Events are fed to the detector both while intercepting and on the root, so a swipe is
        // seen whether it starts over list rows or over empty space.
        binding.gestureRoot.setOnInterceptTouchEventListener { event ->
            event?.run {
                motionDetector.onTouchEvent(event)
            }
        }

        binding.root.setOnTouchListener { _, event ->
            motionDetector.onTouchEvent(event)
        }
        return binding.root
    }

    fun updateRememberCheckBox() {
        rememberCheckBox.apply {
            isEnabled = true
            isActivated
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Without arguments, filterModel keeps the empty state it was initialized with.
        arguments?.getParcelable<FilterState>("filters_model")?.let {
            filterModel.copyFiltersFrom(it)
        }
        // Replaces the adapter contents with the current filter list.
        itemSelector.set(filterModel.filters)
        updateButtonsState()
        updateRememberCheckBox()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Fails at attach time so that a host without the listener is caught before any callback
        // is needed.
        if (context is OnListFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException(
                    context.toString() + " must implement OnListFragmentInteractionListener"
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireContext is usable here because onCreate runs after onAttach.
        motionDetector = GestureDetectorCompat(requireContext(), touchCallback)
        filterPresenter.setUseAnchorRect(false)
        filterPresenter.setHost(this)
        filterPresenter.setFullWidth(true)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Lets the launcher handle results from editors it started.
        filterPresenter.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDetach() {
        super.onDetach()
        // After detach, every listener?. call becomes a no-op.
        listener = null
    }

    /**
     * Called when an edited field changes; it only refreshes the status text state.
     */
    override fun applyState(field: FieldModel, hasFocus: Boolean) {
        updateButtonsState()
    }

    /**
     * Default methods route search results back through getFragment() into this fragment. onCancel
     * does nothing unless the host overrides it.
     */
    interface OnListFragmentInteractionListener :
            LiveSearchFragment.OnLiveSearchInteractionListener,
            LiveSearchFragment2.OnLiveSearchInteractionListener {
        fun onResetFilters()
        fun onRememberChanged(checked: Boolean)
        fun onUp()
        fun getContainer(): ViewGroup
        fun getFragment(): BookingsListFiltersFragment?

        override fun onSearchResultSelected(item: SimpleSearchResult?) {
            getFragment()?.onSearchResultSelected(item)
        }

        override fun onResultSelected(result: ExtractionDetailsProcess2) {
            getFragment()?.onResultSelected(result)
        }

        fun onCancel() {}
    }

    override val hostFragmentManager: FragmentManager get() = parentFragmentManager

    fun hasPendingChanges(): Boolean {
        return filterPresenter.hasActiveSearch()
    }

    override fun clearSearch() {
        listener?.onCancel()
    }

    override val searchLayoutId: Int get() = recyclerView.top
    /**
     * This requires the fragment to be attached, since listener is null after onDetach.
     */
    override val searchContainer: ViewGroup get() = listener!!.getContainer()

    override fun onResultSelected(result: ExtractionDetailsProcess2) {
        // If the launcher holds no callback, the result is dropped.
        filterPresenter.getQuickSearchCallback()?.invoke(result)
    }

    override fun onSearchResultSelected(item: SimpleSearchResult?) {
        filterPresenter.getLiveSearchCallback()?.invoke(item)
    }

    private fun setupAdapterHooks() {
        adapter.onBindViewHolderListener = object : OnBindViewHolderListenerImpl<FilterRowItem>() {
            override fun onBindViewHolder(
                    viewHolder: RecyclerView.ViewHolder,
                    position: Int,
                    payloads: List<Any>
            ) {
                val isFilterRow = viewHolder is FilterRowItem.FilterRowViewHolder

                super.onBindViewHolder(viewHolder, position, payloads)
            }
        }

        // Opens the editor anchored to the tapped row and passes its view holder. Returning false
        // leaves the click unconsumed.
        adapter.onClickListener = { view, _, item, _ ->
            view?.let { filterPresenter.showFromFragment(this, item.model, it, recyclerView.getChildViewHolder(it), null) }
            false
        }
    }

    /**
     * The status text is fully opaque and clickable when filterModel.isDefault() is true, and
     * shown at 0.7 alpha and not clickable otherwise.
     */
    private fun updateButtonsState() = binding.run {
        if (filterModel.isDefault()) {
            statusText.apply {
                alpha = 1f
                isClickable = true
            }
        } else {
            statusText.apply {
                alpha = .7f; isClickable = false
            }
        }
    }

    private fun notifyRememberChecked() {
        // Sends the checkbox state as it is at the moment the action button is clicked.
        listener?.onRememberChanged(rememberCheckBox.isChecked)
    }

    private fun resetFilters() {
        // A new empty instance replaces the model instead of clearing the current one; the host is
        // told afterwards through onResetFilters.
        filterModel = FilterState.createEmpty()
        listener?.onResetFilters()
    }
}
