/*
 * Shows work-order search filters as rows in a RecyclerView, with a remember check box and a reset
 * label, and sends user actions to the attached activity through WorkOrderFilterListener. The
 * filters start from WorkOrderFilters.load(), are overwritten by any model passed through
 * create(), and are put into the adapter once the activity exists. Tapping a row opens
 * FieldEditorLauncher for that filter, with this fragment as its host, so live-search results and
 * clearSearch come back through the LiveSearchHost members. Reset and remember are not handled
 * here but forwarded to the listener, and a swipe up asks the listener to scroll to the top.
 */
package com.ixrozo.norvano.ui.workOrder

import android.content.Context
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.GestureDetectorCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.model2.FieldModel
import app.model2.FilterRowItem
import app.model2.SearchFilter
import app.model2.SimpleSearchResult
import app.ui.binding.GestureListBinding2
import com.ixrozo.norvano.App
import com.ixrozo.norvano.FieldEditorLauncher
import com.ixrozo.norvano.ItemSource
import com.ixrozo.norvano.R
import com.ixrozo.norvano.SwipeGestureListener
import com.ixrozo.norvano.DividerDecoration
import com.ixrozo.norvano.activity.LiveSearchHost
import com.ixrozo.norvano.fragments.LiveSearchFragment
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.adapters.ModelAdapter
import com.mikepenz.fastadapter.listeners.OnBindViewHolderListenerImpl
import com.mikepenz.fastadapter.GenericItem
import com.mikepenz.fastadapter.GenericFastAdapter
import workorder.WorkOrderFilters

/**
 * Displays editable filters and remember state for work orders.
 */
class WorkOrderFilterFragment : Fragment(), ItemSource, LiveSearchHost {

    /**
     * The host context must implement this for any callback to arrive, because onAttach ignores
     * other contexts, and then reset, remember, reload and swipe-up do nothing.
     */
    interface WorkOrderFilterListener : LiveSearchFragment.OnLiveSearchInteractionListener {
        fun clearFilters()
        fun reload()
        fun setRememberChecked(checked: Boolean)
        fun scrollToTop()
        fun getWorkOrderFragment(): WorkOrderFilterFragment?
        fun getContainer(): ViewGroup?

        override fun onSearchResultSelected(result: SimpleSearchResult?) {
            // Routes a live-search result back to the filter fragment so the editor's callback
            // receives it, and does nothing when no fragment is returned.
            getWorkOrderFragment()?.onSearchResultSelected(result)
        }
    }

    /**
     * Wraps each SearchFilter in a FilterRowItem, and the click handler casts items back to
     * FilterRowItem to reach the filter.
     */
    private val itemAdapter = ModelAdapter { model: SearchFilter? -> FilterRowItem(model!!) }
    private val adapter: GenericFastAdapter = FastAdapter.with(listOf(itemAdapter))
    private val presenter = FieldEditorLauncher()
    private var filtersModel = WorkOrderFilters.load()
    private lateinit var recyclerView: RecyclerView
    private lateinit var rememberCheckBox: CheckBox
    private lateinit var filterResetButton: TextView
    private var listener: WorkOrderFilterListener? = null
    /**
     * Created in onCreate, before onCreateView hooks it to the touch interceptor.
     */
    private lateinit var motionDetector: GestureDetectorCompat
    /**
     * Only an upward swipe is consumed here, and every other direction falls back to the base
     * listener.
     */
    private val navigationHandler = object : SwipeGestureListener() {
        override fun onSwipe(direction: Direction): Boolean {
            return when (direction) {
                Direction.up -> {
                    // Scroll to top
                    listener?.scrollToTop()
                    true
                }
                else -> super.onSwipe(direction)
            }
        }
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The passed filters are copied into the existing model, so the instance returned by
        // getFilters never changes. Without arguments, the filters from WorkOrderFilters.load()
        // stay.
        arguments?.getParcelable<WorkOrderFilters>(FILTERS_MODEL)?.let { model ->
            filtersModel.copyFrom(model)
        }

        // Rows are filled here rather than in onCreateView, so the adapter is already attached and
        // any passed filters have been copied in.
        itemAdapter.set(filtersModel.filters)

        updateRememberState()
        updateResetButton()
    }



    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is WorkOrderFilterListener) {
            listener = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        motionDetector = GestureDetectorCompat(requireContext(), navigationHandler)
        // The editor launcher is set to open full width, with no anchor rectangle, and with this
        // fragment as its host.
        presenter.setUseAnchorRect(false)
        presenter.setHost(this)
        presenter.setFullWidth(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = GestureListBinding2.inflate(inflater, container, false)
        filterResetButton = binding.statusText
        recyclerView = binding.itemsList
        rememberCheckBox = binding.checkBox


        recyclerView.layoutManager = LinearLayoutManager(context)
        adapter.setHasStableIds(true)
        setupItemListeners()
        recyclerView.adapter = adapter
        // The divider is 1dp converted to pixels, for example 3 px at density 3.0, or 1 px when
        // the composition root has no resources.
        recyclerView.addItemDecoration(
            DividerDecoration(
                requireContext(),
                R.color.dark_gray,
                App.compositionRoot.resources?.let {
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 1f, it.displayMetrics
                    ).toInt()
                } ?: 1
            )
        )
        rememberCheckBox.typeface = ResourcesCompat.getFont(requireContext(), R.font.monaco)
        // The action button reports the check box state, while the status text acts as the reset
        // control.
        binding.actionButton.setOnClickListener { v -> onRememberClicked(v) }
        binding.statusText.setOnClickListener { v -> onResetClicked(v) }
        // Every intercepted touch goes to the gesture detector, so a swipe up is seen even when it
        // starts over a row.
        binding.gestureRoot.setOnInterceptTouchEventListener { event ->
            event?.let {
                motionDetector.onTouchEvent(it)
            }
        }

        return binding.root
    }


    override fun onDetach() {
        super.onDetach()
        // Cleared so that callbacks after detach do nothing instead of reaching the old context.
        listener = null
    }

    private fun onRememberClicked(v: View) {
        notifyRememberChanged()
    }

    private fun onResetClicked(v: View) {
        resetFilters()
    }

    private fun notifyRememberChanged() {
        // Sends only the current checked state, and the listener decides what remembering does.
        listener?.setRememberChecked(rememberCheckBox.isChecked)
    }

    private fun resetFilters() {
        listener?.clearFilters()
    }

    private fun updateRememberState() {
        rememberCheckBox.isEnabled = true
        val active = rememberCheckBox.isActivated
    }

    private fun updateResetButton() {
        val hasFilters = filtersModel.hasCustomFilters()
        // Without custom filters the label is dimmed to 70% opacity and disabled, so reset can't
        // be tapped.
        filterResetButton.alpha = if (hasFilters) 1f else 0.7f
        filterResetButton.isEnabled = hasFilters
    }

    /**
     * True while the launcher reports an active search.
     */
    fun isEditorShowing(): Boolean = presenter.hasActiveSearch()

    fun getFilters(): WorkOrderFilters = filtersModel

    /**
     * The field argument is ignored, and any change only refreshes the reset label's state.
     */
    override fun applyState(field: FieldModel, changed: Boolean) {
        updateResetButton()
    }

    /**
     * Returns the manager this fragment belongs to, not its child manager.
     */
    override val hostFragmentManager: FragmentManager
        get() = parentFragmentManager

    /**
     * Ending a search makes the listener reload instead of clearing anything here.
     */
    override fun clearSearch() {
        listener?.reload()
    }

    /**
     * Returns the list's top position in pixels, so it needs onCreateView to have set recyclerView
     * first.
     */
    override val searchLayoutId: Int
        get() = recyclerView.top

    override val searchContainer: ViewGroup?
        get() = listener?.getContainer()
    /**
     * Passes the result to the callback the launcher holds at the moment, and the result is
     * dropped when there is none.
     */
    override fun onSearchResultSelected(item: SimpleSearchResult?) {
        presenter.getLiveSearchCallback()?.invoke(item)
    }

    /**
     * Adds nothing to the base binding, and it is installed in setupItemListeners.
     */
    class FilterItemBinder : OnBindViewHolderListenerImpl<GenericItem>() {

        override fun onBindViewHolder(
            viewHolder: RecyclerView.ViewHolder,
            position: Int,
            payloads: List<Any>
        ) {
            super.onBindViewHolder(viewHolder, position, payloads)
        }
    }
    private fun setupItemListeners() {
        adapter.onBindViewHolderListener = FilterItemBinder()
        // A row click opens the editor for that row's filter with the clicked view and its view
        // holder, and returning false leaves the click unconsumed.
        adapter.onClickListener = { v, source, item, pos ->
            val ps=(item as FilterRowItem).model
            presenter.showFromFragment(
                this@WorkOrderFilterFragment,
               ps ,
                v,
                v?.let { recyclerView.getChildViewHolder(it) },
                null
            )
            false
        }
    }

    companion object {
        private const val FILTERS_MODEL = "filters_model"
        /**
         * The filters travel as a parcelable argument and are copied into the loaded model in
         * onActivityCreated.
         */
        fun create(filters: WorkOrderFilters): WorkOrderFilterFragment =
            WorkOrderFilterFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(FILTERS_MODEL, filters)
                }
            }
    }
}
