package com.ixrozo.norvano.fragments.common

import android.os.Parcelable
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixrozo.norvano.R
import com.ixrozo.norvano.RecyclerHost
import com.ixrozo.norvano.customViews.ScrollingStateCheckingRecyclerView
import com.mikepenz.fastadapter.GenericItem
import com.mikepenz.fastadapter.GenericFastAdapter
import com.mikepenz.fastadapter.listeners.OnBindViewHolderListenerImpl
import app.main.ScrollListener

/**
 * Base fragment for simple, non-refreshable RecyclerView lists.
 * Provides boilerplate for initialization and lifecycle binding.
 * Concrete fragments must implement [createLayoutManager], [createAdapter] and
 * [createItemDecoration].
 *
 * @param FragmentListener Listener interface for parent host
 * @param CONFIG Config object implementing [NorvanoBaseFragment.IConfigData]
 * @param DATA Data type parceled into the config object
 */
abstract class NonRefreshableListFragment<FragmentListener, CONFIG, DATA>
    : NorvanoBaseFragment<FragmentListener, CONFIG, DATA>(R.layout.fragment_recyclerview), RecyclerHost
        where CONFIG : NorvanoBaseFragment.IConfigData<DATA>,
              CONFIG : Parcelable,
              DATA : Parcelable {

    // Running vertical offset, built by adding each scroll event's dy in onRecyclerScrolled;
    // getColumnCount returns it.
    private var scrollY = 0

    // Adapter configured in setupAdapter and attached in setupRecyclerView.
    private var listAdapter: GenericFastAdapter? = null

    // Null when the listener does not implement ScrollListener, and then scroll events are not
    // forwarded.
    private fun getScrollListener() = host as? ScrollListener

    /**
     * Override for custom decorations (e.g., dividers).
     * @return Optional [RecyclerView.ItemDecoration]
     */
    abstract fun createItemDecoration(): RecyclerView.ItemDecoration?

    /** Top padding for RecyclerView. */
    protected abstract fun getPaddingTop(): Int

    /** Bottom padding for RecyclerView. */
    protected abstract fun getPaddingBottom(): Int

    /** Manager such as LinearLayoutManager or GridLayoutManager. */
    abstract fun createLayoutManager(): RecyclerView.LayoutManager

    /** Adapter for RecyclerView items. */
    protected abstract fun createAdapter(): GenericFastAdapter

    /** Loads and submits data to adapter. */
    protected abstract fun loadData()

    /** Item click logic. */
    protected abstract fun onItemSelected(item: GenericItem, position: Int): Boolean

    /** Binds views for each item. */
    protected abstract fun onBindItem(viewHolder: RecyclerView.ViewHolder, position: Int)

    /** Gets the raw RecyclerView instance. */
    protected fun requireRecyclerView(): ScrollingStateCheckingRecyclerView = requireView().findViewById(R.id.recyclerView)

    protected open fun setupAdapter() {
        listAdapter = createAdapter().apply {
            // Must run before the adapter is attached in setupRecyclerView, because RecyclerView
            // throws if stable ids change once observers are registered.
            setHasStableIds(true)
            onBindViewHolderListener = object : OnBindViewHolderListenerImpl<GenericItem>() {
                override fun onBindViewHolder(
                    viewHolder: RecyclerView.ViewHolder,
                    position: Int,
                    payloads: List<Any>
                ) {
                    // The hook's own binding runs first, and the subclass binding runs after it.
                    super.onBindViewHolder(viewHolder, position, payloads)
                    onBindItem(viewHolder, position)
                }
            }
            onClickListener = { _, _, item, position ->
                onItemSelected(item, position)
            }
        }
    }

    private fun setupRecyclerView() {

        createItemDecoration()
            ?.let { requireRecyclerView().addItemDecoration(it) }

        requireRecyclerView().apply {
            layoutManager = createLayoutManager()
            setHasFixedSize(true)
            isNestedScrollingEnabled = false
            adapter = listAdapter ?: createAdapter()
            addOnScrollListener(object: RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    onRecyclerScrolled(dx, dy)
                }

            })
            // The qualified calls reach the fragment's abstract padding getters. Inside apply, a
            // plain getPaddingTop() would resolve to the RecyclerView's own View getter.
            setPadding(
                0,
                this@NonRefreshableListFragment.getPaddingTop(),
                0,
                this@NonRefreshableListFragment.getPaddingBottom()
            )
        }
    }

    override fun getColumnCount() = scrollY

    override fun getRecyclerView(): RecyclerView = requireRecyclerView()


    /**
     * Tracks vertical scroll and forwards to [ScrollListener].
     */
    protected open fun onRecyclerScrolled(dx: Int, dy: Int) {
        // createLayoutManager must return a LinearLayoutManager or a subclass such as
        // GridLayoutManager, or this cast throws.
        val rcLayoutManager = requireRecyclerView().layoutManager as LinearLayoutManager
        // When row 0 is fully visible, the offset restarts from 0 before this event's dy is added. For example,
        // offset 300 with dy -40 becomes -40. The reset also sends the listener its own update.
        if (rcLayoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
            resetScroll()
        }
        setScrollOffset(getColumnCount() + dy)
        // The offset passed here already includes dy. The two flags are only the signs of dx and
        // dy.
        getScrollListener()?.updateHeaderScroll(dx, dx > 0, getColumnCount(), dy > 0)
    }

    protected fun resetScroll() {
        setScrollOffset(0)
        getScrollListener()?.updateHeaderScroll(0, false, getColumnCount(), false)
    }

    open fun setScrollOffset(scrollY: Int) {
        this.scrollY = scrollY
    }

    // Adapter setup comes before the RecyclerView so stable ids are set before attachment. Data
    // loads last, once the list is wired.
    override fun onViewReady() {
        setupAdapter()
        setupRecyclerView()
        loadData()
    }
}
