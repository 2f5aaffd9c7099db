/*
 * Shows the host's bookings as a list grouped under date headers, with pull-to-refresh, an error
 * view and an add button that slides away while scrolling. The host activity must implement
 * SamplingView; the fragment reads its sampling object for the bookings, the endpoint and whether
 * bookings may be created. loadDataForBlock fetches the bookings endpoint, copies the result into
 * the sampling object, rebuilds the adapter through refreshAdapter and then lets showError choose
 * between the list and the error state. Tapping a booking that has a detail endpoint fetches the
 * full record and opens BookingsActivity for a result. Network callbacks hold only a WeakReference
 * to the fragment and do nothing once the activity is finishing.
 */
package com.ixrozo.norvano.fragments

import app.ui.binding.ErrorRefreshBinding

import app.form.BooleanCallback

import app.model2.BookingSummary

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.ixrozo.norvano.App
import com.ixrozo.norvano.AppError
import com.ixrozo.norvano.BlockErrorView
import com.ixrozo.norvano.DividerDecoration
import com.ixrozo.norvano.ErrorView2
import com.ixrozo.norvano.ApiClient
import com.ixrozo.norvano.RecyclerHost
import com.ixrozo.norvano.RecyclerItemListener
import com.ixrozo.norvano.ListSection
import com.ixrozo.norvano.formatRelativeDate
import com.ixrozo.norvano.getLocalizedString
import com.ixrozo.norvano.postWithDelay
import com.ixrozo.norvano.activity.BlockActivity
import com.ixrozo.norvano.activity.BookingsActivity
import com.ixrozo.norvano.activity.SamplingView
import com.ixrozo.norvano.disableItemAnimator
import com.ixrozo.norvano.enableDefaultItemAnimator
import com.ixrozo.norvano.onPreDrawOnce
import com.ixrozo.norvano.showFadingOverlay

import java.lang.ref.WeakReference

import com.mikepenz.fastadapter.adapters.FastItemAdapter
import com.mikepenz.fastadapter.adapters.GenericFastItemAdapter
import com.mikepenz.fastadapter.GenericItem
import com.ixrozo.norvano.ResourceUtils

class BlockBookingsFragment : Fragment(), RecyclerItemListener, RecyclerHost, BooleanCallback {

    /**
     * Set in onAttach and cleared in onDetach; every read uses a safe call, so a missing host
     * gives no bookings, a zero count and no creation rights.
     */
    var samplingView: SamplingView? = null
    private lateinit var recyclerView: RecyclerView
    private lateinit var refreshToggle: SwipeRefreshLayout
    private var restoredState = false
    val autoLoadEnabled = true
    private lateinit var adapter: GenericFastItemAdapter
    private lateinit var errorView: BlockErrorView

    private lateinit var addButtonContainer: View
    private var addButtonVisible = true
    private lateinit var addButton: Button

    /**
     * Rebuilt by refreshAdapter; loadDataForBlock treats a non-empty list as already loaded.
     */
    private var sections: List<ListSection> =
        ArrayList<ListSection>()

    /**
     * Running sum of vertical scroll deltas, e.g. scrolls of dy 40 then -10 leave 30, which is
     * passed to onTabSelected.
     */
    private var columnCount: Int = 0
    override fun getColumnCount(): Int = columnCount
    override fun getRecyclerView(): RecyclerView = recyclerView

    /**
     * Counts bookings from the sampling data rather than adapter items, so date headers are
     * excluded.
     */
    override fun getItemCount2(): Int = samplingView?.sampling?.bookings?.size ?: 0

    /**
     * Hides the button on any downward scroll while it is shown; shows it again on upward scroll,
     * or on downward scroll once the list can no longer scroll down, e.g. dy 12 hides it and dy -5
     * brings it back.
     */
    private fun updateAddButtonVisibility(scrollingDown: Boolean) {
        if (!canCreateBooking) return
        if (scrollingDown && addButtonVisible) {
            setAddButtonVisible(false, true)
        } else if (scrollingDown && !recyclerView.canScrollVertically(1)
            || !scrollingDown
        ) {
            if (!addButtonVisible) setAddButtonVisible(true, true)
        }
    }

    private fun bookingsOrNull() =
        samplingView?.sampling?.bookings

    private fun onAddClick() {
        samplingView?.clearSelection()
    }

    /**
     * False when there is no host or no sampling object, which also keeps the button hidden and
     * frozen.
     */
    private val canCreateBooking: Boolean
        get() {
            samplingView?.sampling?.let {
                return it.canCreateBooking
            }
            return false
        }

    /**
     * The adapter is cleared first, so with no bookings it stays empty and showError can show the
     * no-data state. Bookings are grouped by the formatted relative start date, and each group
     * adds one Header followed by its items; the cast assumes every item is a BookingSummary.
     */
    private fun refreshAdapter() {
        adapter.clear()

        bookingsOrNull()?.let { items ->
            sections = ListSection.groupItems(items, { formatRelativeDate((it as BookingSummary).startDate) }, null)
            for (section in sections) {
                adapter.add(Header(section.heading))
                adapter.add(section.items as List<GenericItem>)
            }

            // Item animations are off for the full reset and are turned back on through
            // postWithDelay afterwards.
            recyclerView.disableItemAnimator()
            adapter.notifyDataSetChanged()

            context?.let { c ->
                c.postWithDelay(0.01f) { recyclerView.enableDefaultItemAnimator() }
            }
        }
    }

    /**
     * An error is shown only when the adapter is empty: Failure when an error exists, NoData
     * otherwise. A non-empty list hides any error, so a failed refresh keeps the old rows visible.
     */
    private fun showError(e: AppError?) {
        if (adapter.adapterItemCount == 0) {
            recyclerView.visibility = View.INVISIBLE
            errorView.error =
                e?.let {
                    ErrorView2.ErrorState.Failure(
                        it,
                    )
                } ?: ErrorView2.ErrorState.NoData()
        } else {
            recyclerView.visibility = View.VISIBLE
            errorView.error = null
        }
    }

    /**
     * Hiding means translating down by the container's own height. The non-animated path reads
     * measuredHeight because it runs from a pre-draw callback, after measuring.
     */
    private fun setAddButtonVisible(visible: Boolean, animate: Boolean) {
        addButtonVisible = visible

        if (animate) addButtonContainer.animate()
            .translationY(if (visible) 0f else addButtonContainer.height.toFloat())
            .setDuration(250)
            .start()
        else addButtonContainer.translationY =
            if (visible) 0f else addButtonContainer.measuredHeight.toFloat()
    }

    /**
     * The handler returns true only for a BookingSummary with a non-empty detail endpoint; other
     * clicks return false and are not consumed.
     */
    private fun bindItemClickListener() {
        adapter.onClickListener = L@{ _, _, item, _ ->
            val activity = context as? Activity ?: return@L false

            when {
                item is BookingSummary && item.detailEndpoint.isNotEmpty() -> {
                    val ref = WeakReference(this)

                    activity.showFadingOverlay(
                        ApiClient.getRecordAt(item.detailEndpoint) { detail, err ->
                            ref.get()?.let { fragment ->
                                (fragment.context as? Activity)?.let { activity ->
                                    if (activity.isFinishing) {
                                        return@getRecordAt
                                    }

                                    // A null record shows an error alert built from err and stops
                                    // before any navigation.
                                    detail ?: run {
                                        BlockActivity.showErrorAlert(activity, err)
                                        return@getRecordAt
                                    }

                                    // The result goes to the host activity under
                                    // BookingsActivity.requestCode.
                                    fragment.activity?.startActivityForResult(
                                        BookingsActivity.createIntent(activity, detail),
                                        BookingsActivity.requestCode,
                                    )
                                }
                            }
                        },
                    )
                    return@L true
                }
            }

            false
        }
    }

    /**
     * forceRefresh true always shows the loading overlay; false skips it when sections are already
     * loaded.
     */
    override fun loadDataForBlock(forceRefresh: Boolean) {
        recyclerView.visibility = View.VISIBLE

        // Without an endpoint the spinner is stopped and the list is left as it is.
        val endpoint = samplingView?.sampling?.bookingsEndpoint ?: run {
            refreshToggle.isRefreshing = false
            return
        }

        val ref = WeakReference(this)
        // The order matters: the data is copied into sampling before refreshAdapter reads it, and
        // showError runs last because it checks the rebuilt adapter's item count.
        val loader = ApiClient.getByPath(endpoint) { record, error ->
            ref.get()?.let { fragment ->
                fragment.activity?.let { activity ->
                    if (activity.isFinishing) {
                        return@getByPath
                    }

                    fragment.refreshToggle.isRefreshing = false
                    fragment.samplingView?.sampling?.copyBookingsFrom(record)
                    fragment.samplingView?.hideProgress()
                    fragment.refreshAdapter()
                    fragment.showError(error)
                }
            }
        }

        // With loaded sections and no forced refresh, the loader is not passed to
        // showFadingOverlay; only the spinner is stopped.
        if (sections.isNotEmpty() && !forceRefresh) {
            refreshToggle.isRefreshing = false
        } else {
            (context as Activity).showFadingOverlay(loader)
        }
    }

    /**
     * The host must implement SamplingView, otherwise attaching throws a RuntimeException.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is SamplingView) {
            samplingView = context
        } else {
            throw RuntimeException("$context must implement OnBlockFragmentInteractionListener")
        }
    }

    /**
     * Marks that the fragment is being recreated from saved state.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        savedInstanceState?.run {
            restoredState = true
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val layoutManager = LinearLayoutManager(context)
        val ref = WeakReference(this)

        val binding = ErrorRefreshBinding.inflate(inflater, container, false)
        recyclerView = binding.recycler
        // The spinner travels from 25dp above to 15dp below the collapsed header height returned
        // by BlockActivity.
        refreshToggle = binding.refreshLayout
        // Falls back to the raw dp values when resources are unavailable
        refreshToggle.setProgressViewOffset(
            true,
            BlockActivity.getCollapsedHeightLazyValue() - (App.appContext.resources?.let {
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    25f,
                    it.displayMetrics
                ).toInt()
            } ?: 25),
            BlockActivity.getCollapsedHeightLazyValue() + (App.appContext.resources?.let {
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    15f,
                    it.displayMetrics
                ).toInt()
            } ?: 15)
        )
        // Stable ids let the RecyclerView match rows across the full notifyDataSetChanged calls.
        adapter = FastItemAdapter()
        adapter.setHasStableIds(true)

        bindItemClickListener()
        recyclerView.adapter = adapter
        recyclerView.layoutManager = layoutManager
        recyclerView.addItemDecoration(
            DividerDecoration(
                requireContext(),
                2131034185,
            ),
        )
        recyclerView.setHasFixedSize(true)
        // Each scroll both reports the accumulated offset to the host and updates the add button.
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                columnCount += dy
                if (autoLoadEnabled) {
                    samplingView?.run {
                        onTabSelected(columnCount)
                    }
                }

                updateAddButtonVisibility(dy > 0)
            }
        })

        errorView = binding.errorView
        errorView.setPadding(
            0,
            recyclerView.paddingTop,
            0,
            0,
        )
        // Retry forces a reload through the weak reference, so a destroyed fragment is not kept
        // alive.
        errorView.onActionButtonPressed = { ref.get()?.loadDataForBlock(true) }
        errorView.error = null

        addButton = binding.button
        addButton.text = ResourceUtils.getLocalizedString(2131951821)
        addButton.textAlignment = View.TEXT_ALIGNMENT_CENTER
        addButton.gravity = Gravity.CENTER
        addButton.setOnClickListener { onAddClick() }

        addButtonContainer = binding.button

        // Bottom padding equal to the button's layout height keeps the last rows reachable above
        // it.
        recyclerView.setPadding(
            recyclerView.paddingLeft,
            recyclerView.paddingTop,
            recyclerView.paddingRight,
            addButtonContainer.layoutParams.height,
        )

        // Place the add button once its size is known
        addButtonContainer.onPreDrawOnce {
            setAddButtonVisible(canCreateBooking, false)
            false
        }

        return binding.root
    }

    override fun onDetach() {
        super.onDetach()
        samplingView = null
    }

    /**
     * Rebuilds the list from the host's current bookings whenever the fragment resumes, as long as
     * bookings exist.
     */
    override fun onResume() {
        super.onResume()

        if (restoredState) {
            restoredState = false
        }

        bookingsOrNull()?.let {
            refreshAdapter()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Pull-to-refresh always forces a reload with the overlay.
        refreshToggle.setOnRefreshListener { loadDataForBlock(true) }
        refreshToggle.setColorSchemeResources(2131034186)
    }

    companion object {

        /**
         * Takes no arguments; all data comes from the attached SamplingView.
         */
        fun newInstance() = BlockBookingsFragment()
    }
}
