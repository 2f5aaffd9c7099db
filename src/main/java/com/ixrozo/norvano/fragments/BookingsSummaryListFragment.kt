/*
 * Shows the host's bookings in a swipe-to-refresh list and opens a tapped booking in
 * BookingsActivity. onAttach takes the host as listener, onCreateView wires the recycler view,
 * adapter and error view, and onViewCreated connects pull-to-refresh to loadBookings. A load sets
 * loadingBookings, and its callback stores the BookingList, reports the count to the host, refills
 * itemAdapter, then lets updateEmptyState choose between the list and the error view. Network
 * callbacks hold the fragment only weakly and drop their result once the activity is gone or
 * finishing.
 */
package com.ixrozo.norvano.fragments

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
import com.ixrozo.norvano.ApiClient
import com.ixrozo.norvano.App
import com.ixrozo.norvano.AppError
import com.ixrozo.norvano.BookingsCalendarListErrorView
import com.ixrozo.norvano.DividerDecoration
import com.ixrozo.norvano.R
import com.ixrozo.norvano.RecyclerItemListener
import com.ixrozo.norvano.postWithDelay
import com.ixrozo.norvano.disableItemAnimator
import com.ixrozo.norvano.enableDefaultItemAnimator
import com.ixrozo.norvano.showFadingOverlay
import app.data.ErrorDialogs
import com.ixrozo.norvano.activity.BookingsActivity
import app.ui.binding.ErrorListRefreshBinding
import app.items.BookingRowItem
import java.lang.ref.WeakReference
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.adapters.ModelAdapter
import com.mikepenz.fastadapter.IAdapter
import app.model2.BookingList
import app.model2.BookingSummary
import app.model2.FilterState

class BookingsSummaryListFragment : Fragment(), RecyclerItemListener {

    /** Interaction events bubbled to the hosting activity. */
    interface OnInteractionListener {
        /**
         * Receives result?.size2() after each load, or 0 when the load returned no list.
         */
        fun onBookingsCountChanged(count: Int)
        /** The filter the bookings are loaded with. */
        val bookingsSource: FilterState
        /**
         * Scroll events bubbled to the host. [scrolledDown] is true when the
         * user scrolled down.
         */
        fun onListScrolled(recyclerView: RecyclerView, scrolledDown: Boolean)
    }

    /**
     * Assigned in onCreateView; loadBookings and its callback both use it, so they need the view
     * created first.
     */
    private lateinit var refreshToggle: SwipeRefreshLayout
    /**
     * The last load's result, replaced by every callback, including with null on failure.
     */
    private var bookingsSummary : BookingList? = null
    /**
     * Set in onCreate when saved state exists and cleared in onResume; nothing else in this class
     * reads it.
     */
    private var restored = false

    /**
     * Null before onAttach and after onDetach; loadBookings does nothing while it is null.
     */
    var listener: OnInteractionListener? = null; private set
    /**
     * True from the start of loadBookings until its callback runs; updateEmptyState reads it to
     * keep the no-data error hidden mid-load.
     */
    private var loadingBookings: Boolean = false

    private lateinit var recyclerView : RecyclerView
    private lateinit var errorView: BookingsCalendarListErrorView
    /**
     * Wraps each BookingSummary in a BookingRowItem; the FastAdapter below has this single
     * adapter.
     */
    private val itemAdapter = ModelAdapter<BookingSummary, BookingRowItem> { BookingRowItem(it) }
    private val  adapter = FastAdapter.with(listOf(itemAdapter))

    companion object {
        fun newInstance() = BookingsSummaryListFragment()
    }


    /**
     * Counts the stored summary's items rather than the adapter's rows, and gives 0 when nothing
     * has loaded.
     */
    override fun getItemCount2(): Int {
        return bookingsSummary?.items?.size ?: 0
    }

    private fun dispatchScroll(scrolledDown: Boolean) {
        listener?.onListScrolled(recyclerView, scrolledDown)
    }

    /**
     * Refills the item adapter with the current [bookingsSummary] while the
     * item animator is disabled, turning it back on shortly afterwards.
     */
    private fun rebindAdapterItems() {
        // Clearing first means a null summary leaves the list empty instead of still showing the
        // previous bookings.
        itemAdapter.clear()

        val listing = bookingsSummary ?: return
        itemAdapter.set(listing.items)

        // The whole-list change is applied without animation; the animator is only turned back on
        // through postWithDelay when a context exists.
        recyclerView.disableItemAnimator()
        adapter.notifyAdapterDataSetChanged()

        context?.let { ctx ->
            ctx.postWithDelay(0.01f) {
                recyclerView.enableDefaultItemAnimator()
            }
        }
    }

    /**
     * Four cases: empty and idle shows the given error or NoDataError, filled and idle fades the
     * error view out, and while loading either way the error view shows null. A refresh clears the
     * rows and calls this with loading true, so the list hides behind a blank error view.
     */
    private fun updateEmptyState(error: AppError?, animated: Boolean) {
        if(itemAdapter.adapterItemCount == 0) {
            recyclerView.visibility = View.INVISIBLE
            if(!loadingBookings)
            {
                errorView.showError(error ?: AppError.NoDataError(), animated)
            }
            else
            {
                errorView.showError(null, animated)
            }
        }
        else {
            recyclerView.visibility = View.VISIBLE
            if(!loadingBookings)
            {
                errorView.fadeOut(false)
            }
            else
            {
                errorView.showError(null, animated)
            }
        }
    }

    private fun setupAdapterHooks() {
        // The Boolean from openBookingDetail is the click result given back to FastAdapter.
        adapter.onClickListener = { view, clickSource, item, position ->
            openBookingDetail(view, clickSource, item, position)
        }
    }

    /**
     * Tap handler: fetches the booking behind the summary's detail endpoint
     * and opens it in [BookingsActivity] via `startActivityForResult`.
     */
    private fun openBookingDetail(
        view: View?,
        clickSource: IAdapter<BookingRowItem>,
        item: BookingRowItem?,
        position: Int
    ): Boolean {
        // Returns false without a request when there is no Activity context, no model, or an empty
        // detail endpoint.
        val ctx = context as? Activity ?: return false
        val summary = item?.model ?: return false
        if (summary.detailEndpoint.isEmpty()) return false

        // The pending request holds the fragment only weakly, and the callback returns early once
        // it is collected or its activity is finishing.
        val ref = WeakReference(this)
        val cancel = ApiClient.getRecordAt(summary.detailEndpoint) { booking, error ->
            val f = ref.get() ?: return@getRecordAt
            val activity = f.context as? Activity
            if (activity == null || activity.isFinishing) return@getRecordAt
            if (booking == null) {
                ErrorDialogs.showError(activity, error)
            }
            else {
                // Started from the hosting activity, so the result is delivered to that activity.
                f.activity?.startActivityForResult(
                    BookingsActivity.createIntent(activity, booking),
                    BookingsActivity.requestCode
                )
            }
        }
        // The overlay receives the cancel handle returned by getRecordAt.
        ctx.showFadingOverlay(cancel)
        return true
    }

    /** Load the expected bookings */
    fun loadBookings(refresh:Boolean)
    {
        // Without a listener there is no filter to load with.
        val l = listener ?: return

        loadingBookings = true

        // Only a refresh empties the list at once; the swipe and error-button reloads pass false
        // and keep the current rows until the result arrives.
        if(refresh) {
            itemAdapter.clear()
            updateEmptyState(null, true)
        }

        val ref = WeakReference(this)
        ApiClient.listBookings(l.bookingsSource) { result, error ->

            val f = ref.get() ?: return@listBookings
            val activity = f.activity

            if (activity == null || activity.isFinishing) return@listBookings

            // The flag is cleared before rebinding so updateEmptyState treats the load as finished
            // and shows the error or NoDataError.
            f.loadingBookings = false

            f.bookingsSummary = result

            f.refreshToggle.isRefreshing = false


            f.listener?.onBookingsCountChanged(result?.size2() ?: 0)
            f.rebindAdapterItems()
            f.updateEmptyState(error, true)
        }

        // When earlier rows exist and this is not a refresh, the spinner stops right after the
        // request is issued.
        if(!bookingsSummary?.items.isNullOrEmpty() && refresh ==  false) {
            refreshToggle.isRefreshing = false
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
            // A host that does not implement the listener makes attaching fail with a
            // RuntimeException.
            if (context is OnInteractionListener) {
                listener = context
            } else {
                throw RuntimeException(
                    "$context must implement OnInteractionListener"
                )
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            restored = true
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = ErrorListRefreshBinding.inflate(inflater, container, false)

        recyclerView = binding.recyclerView
        refreshToggle = binding.swipeRefreshLayout

        with(refreshToggle) {
            // Keeps the current end offset and turns off scaling of the spinner.
            this.setProgressViewEndTarget(false, this.progressViewEndOffset)
        }

        // The adapter is a field that outlives the view, so a recreated view may find stable ids
        // already on; RecyclerView throws when this changes while observers are registered.
        if (!adapter.hasStableIds()) adapter.setHasStableIds(true)
        setupAdapterHooks()
        recyclerView.adapter = adapter

        recyclerView.setLayoutManager(LinearLayoutManager(context))
        recyclerView.addItemDecoration(DividerDecoration(requireContext(), R.color.divider_color))
        recyclerView.setHasFixedSize(true)
        // 88 dp of bottom padding converted to pixels, e.g. 176 px at density 2.0; raw 88 px if
        // resources are null.
        recyclerView.setPadding(0, 0, 0, App.appContext.resources?.let { TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 88f, it.displayMetrics).toInt() } ?: 88)

        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // A positive dy counts as scrolling down; zero or negative reports false.
                dispatchScroll(dy > 0)
            }
        })

        errorView = binding.bookingsCalendarError

        errorView.setPadding(0, 0, 0, App.appContext.resources?.let { TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 88f, it.displayMetrics).toInt() } ?: 88)
        val ref = WeakReference(this)
        // The error view's action button retries with a non-refresh load.
        errorView.onActionButtonPressed = { ref.get()?.loadBookings(false) }

        // Starts with a blank error view until the first load finishes.
        errorView.showError(null, false)

        return binding.root
    }

    override fun onDetach() {
        super.onDetach()
        // After detach, loads do nothing and pending callbacks skip the count report.
        listener = null
    }

    override fun onResume() {
        super.onResume()

        if(restored) {
            restored = false
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        refreshToggle.setOnRefreshListener {
            // Pull-to-refresh reloads without clearing the current rows.
            loadBookings(false)
        }

        refreshToggle.setColorSchemeResources(R.color.activity_accent)
    }
}
