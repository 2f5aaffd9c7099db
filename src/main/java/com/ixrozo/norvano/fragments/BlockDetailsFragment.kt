/*
 * Shows a block's detail fields as a swipe-to-refresh list, with each field group under its own
 * header. The attached activity must implement SamplingView, and it owns the data.
 * loadDataForBlock fetches from its detailsEndpoint and copies the result into its sampling
 * object. refreshAdapter then rebuilds the rows from that shared detailData, and showError chooses
 * between the list and the error view. onCreateView creates the adapter, views and spinner offsets
 * that the other methods use, so it must run before any load or refresh.
 */
package com.ixrozo.norvano.fragments

import com.mikepenz.fastadapter.adapters.FastItemAdapter
import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.adapters.GenericFastItemAdapter
import com.ixrozo.norvano.ApiClient
import com.ixrozo.norvano.App
import com.ixrozo.norvano.AppError
import com.ixrozo.norvano.BlockErrorView
import com.ixrozo.norvano.DividerDecoration
import com.ixrozo.norvano.ErrorView2.ErrorState
import com.ixrozo.norvano.ListSection
import com.ixrozo.norvano.R
import com.ixrozo.norvano.RecyclerHost
import com.ixrozo.norvano.RecyclerItemListener
import com.ixrozo.norvano.postWithDelay
import com.ixrozo.norvano.activity.BlockActivity
import com.ixrozo.norvano.activity.SamplingView
import com.ixrozo.norvano.disableItemAnimator
import com.ixrozo.norvano.enableDefaultItemAnimator
import com.ixrozo.norvano.showFadingOverlay
import app.ui.binding.ErrorRefreshBinding
import app.form.BooleanCallback
import app.model2.ProductFieldPair
import java.lang.ref.WeakReference

class BlockDetailsFragment : Fragment(), RecyclerItemListener, RecyclerHost, BooleanCallback {
    private var hasSavedState: Boolean = false
    var blockListener: SamplingView? = null
    /**
     * Holds the running sum of the vertical scroll deltas (dy) from the scroll listener. It is
     * what getColumnCount returns and what is passed to onTabSelected.
     */
    private var columnCount: Int = 0
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: GenericFastItemAdapter
    val trackScroll = true
    private lateinit var refreshToggle: SwipeRefreshLayout
    private lateinit var errorView: BlockErrorView
    /**
     * Sections built by the last refreshAdapter call. loadDataForBlock checks whether this is
     * empty to decide whether to show the loading overlay.
     */
    private var items: List<ListSection> = arrayListOf()
    /**
     * Read live from the listener on every access, so it is null once the fragment is detached or
     * when there is no sampling object.
     */
    private val blockItems: List<ProductFieldPair>? get() = blockListener?.sampling?.detailData

    companion object {
        fun newInstance() = BlockDetailsFragment()
    }

    /**
     * Counts only the detail pairs, not the header rows the adapter also holds. For example, 5
     * pairs in 2 groups give 7 adapter rows, but this returns 5.
     */
    override fun getItemCount2(): Int = blockItems?.size ?: 0

    override fun getColumnCount(): Int = columnCount

    override fun getRecyclerView(): RecyclerView = recyclerView

    private fun refreshAdapter() {
        // Clearing happens first, so when there is no data the list is left empty rather than
        // stale.
        adapter.clear()
        blockItems?.let { list ->
            items = ListSection.groupItems(list, { (it as ProductFieldPair).fieldGroup }, null)
            for (item in items) {
                adapter.add(Header(item.heading))
                adapter.add(item.items as List<IItem<*>>)
            }

            // The animator is off during the full reset so the bulk change is not animated. It is
            // switched back on after a short posted delay.
            recyclerView.disableItemAnimator()
            adapter.notifyAdapterDataSetChanged()
            // When there is no context (fragment detached), the animator is never re-enabled.
            context?.let { context ->
                context.postWithDelay(0.01f) { recyclerView.enableDefaultItemAnimator() }
            }
        }
    }

    private fun showError(error: AppError?) {
        // The choice depends on the row count, not on error. If any rows exist, the error view is
        // hidden even when the request failed. An empty list shows Failure when there is an error
        // and NoData when there is none.
        if (adapter.itemCount == 0) {
            recyclerView.visibility = View.INVISIBLE
            errorView.error = if (error != null) ErrorState.Failure(error) else ErrorState.NoData()
        } else {
            recyclerView.visibility = View.VISIBLE
            errorView.error = null
        }
    }

    override fun loadDataForBlock(force: Boolean) {
        recyclerView.visibility = View.VISIBLE
        // Does nothing when the sampling object has no detailsEndpoint.
        blockListener?.sampling?.detailsEndpoint?.let { endpoint ->
            val reference = WeakReference(this)
            val task = ApiClient.getByPath(endpoint) { block, error ->
                reference.get()?.takeIf { it.activity?.isFinishing == false }?.apply {
                    refreshToggle.isRefreshing = false
                    blockListener?.sampling?.copyDetailDataFrom(block)
                    blockListener?.hideProgress()
                    // refreshAdapter must run before showError, because showError reads the
                    // adapter's new item count.
                    refreshAdapter()
                    showError(error)
                }
            }
            // The task is created in both cases. The overlay is shown only on the first load or on
            // a forced reload.
            if (items.isNotEmpty() && !force) {
                refreshToggle.isRefreshing = false
            } else {
                (context as Activity).showFadingOverlay(task)
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // A host that does not implement SamplingView fails right away at attach time.
        if (context is SamplingView) {
            blockListener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnBlockFragmentInteractionListener")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (savedInstanceState != null){
            hasSavedState = true
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val layoutManager = LinearLayoutManager(context)

        val reference = WeakReference(this)
        val binding = ErrorRefreshBinding.inflate(inflater, container, false)
        recyclerView = binding.recycler
        refreshToggle = binding.refreshLayout
        // Spinner travels from 25dp above to 15dp below the collapsed header height
        refreshToggle.setProgressViewOffset(
            true,
            BlockActivity.getCollapsedHeightLazyValue() - (App.appContext.resources?.let {
                // The inset is converted from dp to pixels, falling back to 25 raw pixels if there
                // are no resources. At density 2.0 with a collapsed height of 200 px, the spinner
                // runs from 150 px to 230 px.
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25f, it.displayMetrics).toInt()
            } ?: 25),
            BlockActivity.getCollapsedHeightLazyValue() + (App.appContext.resources?.let {
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15f, it.displayMetrics).toInt()
            } ?: 15)
        )

        adapter = FastItemAdapter()
        // Stable IDs let the RecyclerView match rows across notifyAdapterDataSetChanged.
        adapter.setHasStableIds(true)

        recyclerView.adapter = adapter
        recyclerView.layoutManager = layoutManager
        recyclerView.addItemDecoration(DividerDecoration(requireContext(), R.color.grey_300))
        recyclerView.setHasFixedSize(true)

        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Scrolling down 30 px and then up 10 px leaves columnCount at 20.
                columnCount = columnCount + dy

                if (trackScroll)
                    blockListener?.onTabSelected(columnCount)
            }
        })

        errorView = binding.errorView
        // Matching the list's top padding keeps the error view below the same header space.
        errorView.setPadding(0, recyclerView.paddingTop, 0, 0)
        // The retry button forces a reload, which shows the overlay. The weak reference keeps the
        // error view from holding the fragment.
        errorView.onActionButtonPressed = {
            reference.get()?.run {
                loadDataForBlock(true)
            }
        }
        errorView.error = null
        binding.headerContainer.visibility = View.GONE
        binding.button.visibility = View.GONE
        return binding.root
    }

    /**
     * After this, blockItems is null and the listener calls become no-ops.
     */
    override fun onDetach() {
        super.onDetach()
        blockListener = null
    }

    override fun onResume() {
        super.onResume()
        // Rebuilding from the shared data on every resume picks up details that were loaded while
        // the fragment was paused.
        if (hasSavedState)
            hasSavedState = false
        if (blockItems != null)
            refreshAdapter()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Pull-to-refresh always forces a reload.
        refreshToggle.setOnRefreshListener {
            loadDataForBlock(true)
        }
        refreshToggle.setColorSchemeResources(R.color.colorPrimaryDark)
    }

}
