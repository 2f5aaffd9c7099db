/*
 * Base for list screens with pull-to-refresh and an error view that replaces the list only while
 * it is empty. onViewReady builds the adapter, RecyclerView, error view and refresh layout in that
 * order, then loads data; subclasses supply the adapter, layout manager, paddings and the refresh
 * and retry actions. Each scroll event updates a running vertical offset that is passed to a
 * ScrollListener host along with direction flags. The offset and the first-time flag survive
 * recreation through the saved instance state Bundle.
 */
package com.ixrozo.norvano.fragments.common

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ixrozo.norvano.App
import com.ixrozo.norvano.AppError
import com.ixrozo.norvano.R
import com.ixrozo.norvano.RecyclerHost
import com.ixrozo.norvano.smoothFlashBackground
import com.ixrozo.norvano.customViews.ErrorView
import com.ixrozo.norvano.customViews.ScrollingStateCheckingRecyclerView
import com.mikepenz.fastadapter.GenericItem
import com.mikepenz.fastadapter.GenericFastAdapter
import app.main.RefreshableContract
import app.main.ScrollListener
import app.main.TabHostActivity
import network.RequestHandle

/**
 * Abstract fragment providing RecyclerView + pull-to-refresh support.
 *
 * Implements [RefreshableContract] for handling swipe-to-refresh and error UI.
 * Concrete fragments must implement [createAdapter], [createLayoutManager],
 * [loadInitialData], and [onRefreshData].
 *
 * @param FragmentListener Listener interface for callbacks.
 * @param CONFIG Config object implementing [NorvanoBaseFragment.IConfigData].
 * @param DATA Type parceled into config.
 */
abstract class RefreshableFragment<FragmentListener, CONFIG, DATA>
    : NorvanoBaseFragment<FragmentListener, CONFIG, DATA>(R.layout.fragment_refreshable_recyclerview),
        RecyclerHost, RefreshableContract
        where CONFIG : NorvanoBaseFragment.IConfigData<DATA>,
              CONFIG : Parcelable,
              DATA : Parcelable {

    private var isFirstTime = true
    // Running vertical scroll offset, reported through getColumnCount and saved under "SCROLL_Y".
    private var scrollOffset = 0
    // Nothing in this class assigns it, so the default getBottomPadding returns 0.
    private var bottomPadding = 0
    private var callbacks: RequestHandle? = null

    // These getters look the view up on every access, so they throw if used before the view exists
    // or after it is destroyed.
    protected val refreshLayout: SwipeRefreshLayout get() = requireView().findViewById(R.id.refreshLayout)
    protected val errorView: ErrorView get() = requireView().findViewById(R.id.errorView)

    protected fun requireRecyclerView(): ScrollingStateCheckingRecyclerView = requireView().findViewById(R.id.rvList)

    protected fun getScrollListener() = host as? ScrollListener

    /**
     * Returns whether this fragment already displays at least one item.
     */
    protected open fun hasItems(): Boolean {
        // Asks createAdapter() for its adapter on each call, so the answer depends on what that
        // call returns.
        return createAdapter().getItemCount() != 0
    }

    override fun setFirstTime(isFirstTime: Boolean) {
        this.isFirstTime = isFirstTime
    }

    override fun getColumnCount(): Int {
        return scrollOffset
    }

    /**
     * Optional decoration (e.g., divider, spacing).
     */
    abstract fun createItemDecoration(): RecyclerView.ItemDecoration?

    /** Initial top padding. */
    protected abstract fun getTopPadding(): Int

    /** Bottom padding. Override for custom spacing. */
    protected open fun getBottomPadding(): Int {
        return bottomPadding
    }

    /** Adapter for list items. */
    protected abstract fun createAdapter(): GenericFastAdapter

    /** Layout manager for the RecyclerView. */
    abstract fun createLayoutManager(): RecyclerView.LayoutManager

    /** Error state shown when no items exist. */
    abstract fun createErrorState(): ErrorView.ErrorState

    /** Whether swipe-to-refresh is enabled. */
    protected abstract fun isRefreshEnabled(): Boolean

    /** Called when user taps retry on error screen. */
    protected abstract fun onRefreshRequested()

    /** Handles item clicks. */
    protected abstract fun onItemClicked(item: GenericItem, position: Int): Boolean

    /** Called during manual refresh. */
    protected abstract fun onRefreshData()

    /** Called once the views are set up. */
    protected abstract fun loadInitialData()

    // A non-zero dy is added to the running offset; a zero dy falls back to
    // computeVerticalScrollOffset. Being at the top overrides both with 0. For example, offset 120
    // and dy 30 give 150, and a later event at the top gives 0.
    protected open fun onRecyclerScrolled(dx: Int, dy: Int) {
        val isAtTop = requireRecyclerView().let {
            if (it is ScrollingStateCheckingRecyclerView) {
                it.isAtTop()
            } else null
        }
        setScrollOffset(if (dy != 0) getColumnCount() + dy else requireRecyclerView().computeVerticalScrollOffset())

        if (isAtTop == true) {
            setScrollOffset(0)
        }
        // Reports horizontal movement, whether it is positive, the new offset, and whether the
        // scroll is downward.
        getScrollListener()?.updateHeaderScroll(dx, dx > 0, getColumnCount(), dy > 0)
    }

    override fun getRecyclerView(): RecyclerView = requireRecyclerView()

    protected fun scrollToPositionFlash(position: Int) {
        // NO_POSITION is ignored, so a failed lookup cannot start a scroll or a flash.
        if (position == RecyclerView.NO_POSITION) return
        requireRecyclerView().scrollToPositionWhenIdle(position, 500L) { flashItemAt(position) }
    }

    open fun setScrollOffset(scrollOffset: Int) {
        this.scrollOffset = scrollOffset
    }

    protected open fun setupAdapter() {
        // Stable ids and the click handler are set on the adapter from createAdapter();
        // setupRecyclerView asks for it again when it attaches one.
        createAdapter().apply {
            setHasStableIds(true)
            onClickListener = { _, _, item, position ->
                onItemClicked(item, position)
            }
        }
    }

    protected open fun setupRecyclerView() {
        // The decoration is added before the layout manager and adapter are set, and only when one
        // is supplied.
        createItemDecoration()
            ?.let { requireRecyclerView().addItemDecoration(it) }
        requireRecyclerView().apply {
            layoutManager = createLayoutManager()
            setHasFixedSize(true)
            // Blocks item views from taking focus.
            descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
            isNestedScrollingEnabled = false
            adapter = createAdapter()
            addOnScrollListener(object: RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    onRecyclerScrolled(dx, dy)
                }
            })
            // Padding is set last; setupErrorView copies this top padding, so it must run
            // afterwards.
            setPadding(0, getTopPadding(), 0, getBottomPadding())
        }
    }

    private fun setupErrorView() {
        errorView.apply {
            setPadding(0, requireRecyclerView().paddingTop, 0, 0)
            // The retry button leads to onRefreshRequested, not onRefreshData, which only the
            // swipe gesture triggers.
            onActionButtonPressed = { onRefreshRequested() }
            showError(null) // ensure hidden by default
        }
    }

    private fun setupRefreshLayout() {
        refreshLayout.apply {
            // Offsets fall back to raw pixels when resources are unavailable
            setProgressViewOffset(
                true,
                TabHostActivity.headerHeight - (App.appContext.resources?.let {
                    // The spinner starts 25dp above the header's bottom and ends 15dp below it; at
                    // density 2 with headerHeight 200, start is 200 - 50 = 150 and end is 200 + 30
                    // = 230.
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        25f,
                        it.displayMetrics
                    ).toInt()
                } ?: 25),
                TabHostActivity.headerHeight + (App.appContext.resources?.let {
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        15f,
                        it.displayMetrics
                    ).toInt()
                } ?: 15)
            )
            setColorSchemeResources(R.color.colorAccent)
            setOnRefreshListener { onRefreshData() }
            // stopRefreshing later sets isEnabled from isRefreshEnabled() again.
            isEnabled = isRefreshEnabled()
        }
    }

    protected fun stopRefreshing() {
        // The spinner is cleared only while it is showing.
        if (refreshLayout.isRefreshing) {
            refreshLayout.setRefreshing(false)
        }
        // Re-reads isRefreshEnabled() so a subclass can turn swiping on or off between refreshes.
        refreshLayout.isEnabled = isRefreshEnabled()
    }

    protected fun showError(failureReason: AppError?) {
        // The error only replaces the list when it is empty; with items present any error is
        // hidden and the list stays visible.
        if (!hasItems()) {
            // INVISIBLE keeps the list's layout space while the error view is shown.
            requireRecyclerView().visibility = View.INVISIBLE
            // A given failure is wrapped in FailureState; a null reason shows the subclass's
            // createErrorState() instead.
            errorView.showError(
                failureReason?.let { ErrorView.ErrorState.FailureState(it) } ?:
                createErrorState()
            )
        } else {
            requireRecyclerView().visibility = View.VISIBLE
            errorView.showError(null)
        }
    }

    override fun setCallbacks(callbacks: RequestHandle?) {
        this.callbacks = callbacks
    }

    override fun isFirstTime() = isFirstTime

    override fun onFragmentResult(requestCode: Int, data: Intent) {}

    override fun onRestoreState(savedState: Bundle) {
        // Keys and defaults mirror onSaveInstanceState; a Bundle without them restores offset 0
        // and a first-time state.
        setScrollOffset(savedState.getInt("SCROLL_Y", 0))
        setFirstTime(savedState.getBoolean("IS_FIRST_TIME", true))
    }

    override fun getCallbacks(): RequestHandle? {
        return callbacks
    }

    override fun onDestroyView() {
        // Callbacks are detached before the superclass tears the view down.
        detachCallbacks()
        super.onDestroyView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("SCROLL_Y", getColumnCount())
        outState.putBoolean("IS_FIRST_TIME", isFirstTime())
    }

    // Order matters: the error view copies the list's padding, and data loads only after every
    // view is configured.
    override fun onViewReady() {
        setupAdapter()
        setupRecyclerView()
        setupErrorView()
        setupRefreshLayout()
        loadInitialData()
    }

    override fun detachCallbacks() {
        super.detachCallbacks()
    }

    protected fun flashItemAt(position: Int) {
        // Only flashes when a view holder is laid out at that position; otherwise nothing happens.
        requireRecyclerView().findViewHolderForLayoutPosition(position)?.itemView
            ?.let { view -> view.smoothFlashBackground(1000L) }
    }

    companion object
}
