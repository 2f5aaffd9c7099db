/*
 * Hosts a swipe-to-refresh list with a button pinned below it that hides while the user scrolls
 * down and returns on scrolling up or at the end of the list. Subclasses supply the data, the
 * button text and click handling, and the refresh and retry actions. onPreInflate builds the
 * adapter, and onBindingCreated then wires views, listeners and the refresh spinner offsets around
 * it. Each scroll event updates the accumulated offset, notifies the listener and adjusts the
 * button. When the adapter is empty, the error view takes the list's place.
 */
package com.ixrozo.norvano.fragments.common

import com.mikepenz.fastadapter.GenericItem
import android.content.res.Resources
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ixrozo.norvano.App
import com.ixrozo.norvano.AppError
import com.ixrozo.norvano.BlockErrorView
import com.ixrozo.norvano.ErrorView2
import com.ixrozo.norvano.R
import com.ixrozo.norvano.RecyclerHost
import com.ixrozo.norvano.RecyclerItemListener
import com.ixrozo.norvano.SelectableAdapter
import com.ixrozo.norvano.activity.BlockActivity
import com.ixrozo.norvano.customViews.ScrollingStateCheckingRecyclerView
import app.ui.binding.ErrorListBinding
import com.ixrozo.norvano.disableItemAnimator
import com.ixrozo.norvano.enableDefaultItemAnimator
import com.ixrozo.norvano.onPreDrawOnce
import com.ixrozo.norvano.postWithDelay
import com.ixrozo.norvano.getLocalizedString
import com.ixrozo.norvano.tintDrawable
import app.form.BaseFragmentCallback
import app.ui.loadDrawable

/**
 * A list with swipe to refresh and a bottom button.
 */
abstract class RefreshableListBottomButtonFragment :
        BaseFragment<ErrorListBinding>(ErrorListBinding::inflate),
        RecyclerItemListener,
        RecyclerHost {

    companion object {
        /**
         * Density-independent values converted to pixels in onBindingCreated before they become
         * spinner offsets.
         */
        private const val ACTION_BUTTON_HEIGHT_DP = 25
        private const val REFRESH_LOADER_PADDING = 15
    }

    //region UI
    protected lateinit var rootContainer: ConstraintLayout
    protected lateinit var refreshToggle: SwipeRefreshLayout
    protected lateinit var recyclerView: ScrollingStateCheckingRecyclerView
    protected lateinit var errorView: BlockErrorView
    protected lateinit var bottomContainer: ConstraintLayout
    protected lateinit var btnBottom: AppCompatButton
    protected lateinit var listAdapter: SelectableAdapter
    /** Accumulated vertical scroll offset of the list */
    var scrollOffset = 0
    /**
     * The safe cast yields null when the listener is not a BaseFragmentCallback, and the ?. call
     * in onListScrolled is then skipped.
     */
    private val fragmentListener: BaseFragmentCallback? get() = (getListener() as? BaseFragmentCallback)

    /** Whether or not the button is visible */
    private var bottomVisible = true
    //endregion

    //region Lifecycle
    override fun onBindingCreated(binding: ErrorListBinding) {
        rootContainer = binding.rootReloadView
        refreshToggle = binding.swRefresh
        recyclerView = binding.recyclerView
        errorView = binding.errorView
        bottomContainer = binding.containerLayout
        btnBottom = binding.retryButton

        // View fields are bound before this early return, but without a parent activity nothing
        // else here is configured.
        val activity = parentActivity ?: return

        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.setHasFixedSize(true)
        recyclerView.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
        recyclerView.isNestedScrollingEnabled = false

        // Pad the bottom of the list for the button
        recyclerView.setPadding(recyclerView.paddingLeft, recyclerView.paddingTop, recyclerView.paddingRight, bottomContainer.layoutParams
                .height)

        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                onListScrolled(dx, dy)
            }
        })

        // listAdapter is assigned only in onPreInflate, so that hook must have run before this
        // line or the lateinit read throws.
        recyclerView.adapter = listAdapter

        // Matches the list's top padding so the error content lines up with where the first list
        // item would be.
        errorView.setPadding(0, recyclerView.paddingTop, 0, 0)
        errorView.onActionButtonPressed = { onErrorRetry() }
        errorView.error = null

        // Setup refresh layout, converting the dp offsets to pixels when resources are available
        val progressStart = BlockActivity.getCollapsedHeightLazyValue()
        val startResources: Resources? = App.instance.resources
        var startOffset = ACTION_BUTTON_HEIGHT_DP
        if (startResources != null) {
            // Without resources the raw dp number is used as a pixel count; with them, 25 dp at
            // density 2.0 gives 50 px.
            startOffset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ACTION_BUTTON_HEIGHT_DP.toFloat(),
                    startResources.displayMetrics).toInt()
        }
        val progressEnd = BlockActivity.getCollapsedHeightLazyValue()
        val endResources: Resources? = App.instance.resources
        var endOffset = REFRESH_LOADER_PADDING
        if (endResources != null) {
            endOffset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, REFRESH_LOADER_PADDING.toFloat(),
                    endResources.displayMetrics).toInt()
        }
        // The spinner starts 25 dp above the collapsed height and comes to rest 15 dp below it,
        // both in pixels.
        refreshToggle.setProgressViewOffset(true, progressStart - startOffset, progressEnd + endOffset)
        refreshToggle.setColorSchemeResources(R.color.colorAccent)
        refreshToggle.setOnRefreshListener { onRefreshData() }

        // Update button text and visibility
        btnBottom.text = getLocalizedString(bottomButtonTextRes)
        btnBottom.setOnClickListener { onBottomButtonPressed() }
        loadDrawable(R.drawable.ic_add)?.let {
            btnBottom.setCompoundDrawablesWithIntrinsicBounds(it.tintDrawable(), null, null, null)
        }
        // Runs once before the first draw, when measuredHeight is known, so the initial hidden
        // position can be set without animation.
        bottomContainer.onPreDrawOnce {
            setBottomVisible(isBottomButtonEnabled, false)
            false
        }
    }

    override fun onPreInflate() {
        // Create base adapter
        listAdapter = SelectableAdapter().apply {
            // Stable ids let the RecyclerView match items across changes.
            setHasStableIds(true)
            onClickListener = { _, _, item, position -> onAdapterItemClicked(item, position) }
        }
    }
    //endregion

    //region State
    /**
     * Shows the error view when the list is empty, otherwise shows the list
     */
    protected fun showErrorState(error: AppError?) {
        // Only an empty adapter shows the error; a null error becomes the Unknown state rather
        // than hiding the view.
        if (listAdapter.itemCount == 0) {
            recyclerView.visibility = View.INVISIBLE
            errorView.error = error?.let { ErrorView2.ErrorState.Failure(it) }
                    ?: ErrorView2.ErrorState.Unknown()
        } else {
            recyclerView.visibility = View.VISIBLE
            errorView.error = null
        }
    }

    /**
     * On list scrolled
     */
    protected open fun onListScrolled(dx: Int, dy: Int) {
        // columnCount returns scrollOffset, so this adds dy to the previous total: an offset of
        // 100 and dy 20 give 120, which is then passed on.
        scrollOffset = dy + columnCount
        fragmentListener?.onTabSelected(columnCount)

        correctButtonState(dy > 0)
    }

    /**
     * Hides the button when scrolling down, shows it when scrolling up or at the end of the list
     */
    private fun correctButtonState(scrolledDown: Boolean) {
        // When subclasses disable the button, scrolling never moves it; its position stays as set
        // at first draw.
        if (!isBottomButtonEnabled) return
        // Hide only when moving down and currently shown, so repeated scroll events do not restart
        // the animation.
        if (scrolledDown && bottomVisible) {
            setBottomVisible(false, true)
        } else if (!scrolledDown || !recyclerView.canScrollVertically(1)) {
            if (!bottomVisible) {
                setBottomVisible(true, true)
            }
        }
    }

    /**
     * Moves the bottom container in or out of view
     */
    protected fun setBottomVisible(visible: Boolean, animated: Boolean) {
        bottomVisible = visible
        if (animated) {
            // Sliding down by the container's own height moves it fully off its resting position;
            // 0 puts it back.
            bottomContainer.animate().translationY(if (visible) 0.0f else bottomContainer.height.toFloat()).setDuration(250L).start()
        } else {
            // measuredHeight is used because this path runs from the pre-draw callback.
            bottomContainer.translationY = if (visible) 0.0f else bottomContainer.measuredHeight.toFloat()
        }
    }

    /**
     * Reload list.
     */
    protected fun reloadList() {
        // Subclasses refill the adapter in resetAdapter after this clear.
        listAdapter.clear()
        resetAdapter()
        // Animations are off during the full data change so items appear at once, and are turned
        // back on after a short posted delay.
        recyclerView.disableItemAnimator()
        listAdapter.notifyDataSetChanged()
        parentActivity?.postWithDelay(0.01f) {
            recyclerView.enableDefaultItemAnimator()
        }
    }
    //endregion

    //region Fragment Abstraction
    /**
     * On error retry
     */
    protected abstract fun onErrorRetry()

    /**
     * On adapter item clicked
     */
    protected abstract fun onAdapterItemClicked(adapterItem: GenericItem, position: Int): Boolean

    /**
     * On refresh data
     */
    protected abstract fun onRefreshData()

    /**
     * Reset adapter
     */
    protected abstract fun resetAdapter()

    /**
     * On bottom button pressed
     */
    protected abstract fun onBottomButtonPressed()

    /**
     * Bottom button resource id
     */
    @get:StringRes
    protected abstract val bottomButtonTextRes: Int

    /**
     * Bottom button enabled
     */
    protected abstract val isBottomButtonEnabled: Boolean

    /**
     * Accumulated scroll offset exposed to the recycler host
     */
    override fun getColumnCount(): Int {
        // Backs the columnCount read in onListScrolled, making it the running scroll total rather
        // than a column count.
        return scrollOffset
    }

    /**
     * Recycler host recycler view
     */
    override fun getRecyclerView(): RecyclerView {
        return recyclerView
    }
    //endregion
}
