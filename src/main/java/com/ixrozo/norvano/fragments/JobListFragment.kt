/*
 * Shows a product's jobs as a list grouped under date headers, and lets the user open attachments
 * or reverse a job from an action sheet. loadData fetches the jobs through
 * ApiClient.getProductJobs into the cached jobDetails, then refreshAdapter rebuilds the adapter
 * and updateError shows ErrorView2 when the list ends up empty. Reversal builds a
 * ConfirmedExceptions selection and sends it with ApiClient.saveCorrection, retrying with the
 * reported exceptions once the user confirms them. product must be set (through newInstance
 * arguments, bindProduct or submit) and onCreateView must have run before loadData. jobDetails
 * survives recreation through the saved instance state and is then reloaded in onResume.
 */
package com.ixrozo.norvano.fragments

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.adapters.FastItemAdapter
import app.data.ErrorDialogs
import app.items.TitleIcon
import app.job.Batch
import app.job.ConfirmedExceptions
import app.job.OperationItem
import app.model2.ProductBatch
import app.ui.binding.RecyclerScreenBinding
import com.mikepenz.fastadapter.GenericItem
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.adapters.GenericFastItemAdapter
import com.ixrozo.norvano.ApiClient
import com.ixrozo.norvano.AppError
import com.ixrozo.norvano.DialogHelper
import com.ixrozo.norvano.DividerDecoration
import com.ixrozo.norvano.ErrorView2
import com.ixrozo.norvano.FragmentActionListener
import com.ixrozo.norvano.ListSection
import com.ixrozo.norvano.R
import com.ixrozo.norvano.RecyclerHost
import com.ixrozo.norvano.RecyclerItemListener
import com.ixrozo.norvano.ReloadableDataLoader
import com.ixrozo.norvano.formatRelativeDate
import com.ixrozo.norvano.getLocalizedString
import com.ixrozo.norvano.postWithDelay
import app.model2.Task
import com.ixrozo.norvano.disableItemAnimator
import com.ixrozo.norvano.enableDefaultItemAnimator
import com.ixrozo.norvano.newConstraintParams
import com.ixrozo.norvano.setGoneWhen
import com.ixrozo.norvano.showFadingOverlay
import java.lang.ref.WeakReference
import java.util.Date
import com.ixrozo.norvano.ViewEffectsUtils
import com.ixrozo.norvano.getStringRes

/**
 * A [Fragment] that displays the jobs of a product, grouped by date.
 * The context it is attached to must implement [FragmentActionListener],
 * otherwise a runtime exception will be thrown.
 * Use the [JobListFragment.newInstance] factory method to
 * create an instance of this fragment.
 */

class JobListFragment : Fragment(),
    RecyclerItemListener,
    RecyclerHost,
    ReloadableDataLoader
{

    // lateinit, so reading it in loadData or in the reversal confirmation before it is assigned
    // throws UninitializedPropertyAccessException.
    lateinit var product: ProductBatch

    private lateinit var adapter: GenericFastItemAdapter
    private lateinit var recyclerView: RecyclerView
    lateinit var errorView: ErrorView2

    private lateinit var addButtonContainer: View
    // The reversal request in progress, keyed by process id and product id, which also collects
    // the exceptions the user has confirmed across retries.
    private var selection : ConfirmedExceptions? = null


    // Holds the attached context; scroll offsets, attachment selections and reversal success are
    // all reported through it.
    private var listener: FragmentActionListener? = null

    // Running sum of vertical scroll deltas, so scrolling by 30 then by -10 leaves 20.
    private var scrollOffset = 0

    // null means not fetched yet or cleared by refresh(), which makes the next loadData(false)
    // fetch again.
    private var jobDetails : Batch? = null
    // Falls back to an empty list, so counting and rebuilding work before any data has arrived.
    private val jobs : List<OperationItem>
        get() = jobDetails?.jobs ?: listOf()

    // Set when jobDetails comes back from saved state, so onResume fetches fresh data once instead
    // of trusting the restored copy.
    private var pendingReload = false
    private var sections : List<ListSection> = arrayListOf()

    // An optional extension of the listener; attachment taps are forwarded only when the listener
    // implements it.
    interface IJobListListener {

        fun onFilesSelected(files : ArrayList<Task>)

    }

    // Clears and rebuilds the whole list; with no jobs it returns right after clearing and leaves
    // the list empty.
    private fun refreshAdapter() {


        adapter.clear()

        val jobs = this.jobs
        if (jobs.isEmpty()) {
            return
        }

        // A job without completedDate is labelled with the current time, so it falls into whatever
        // group the formatter gives for now.
        sections = ListSection.groupItems(jobs, {
            val date = (it as OperationItem).completedDate ?: Date()
            val text = ViewEffectsUtils.formatRelativeDate(date)
            text
        }, null)

        // Each section adds one header row followed by its jobs, so the adapter count is the job
        // count plus the section count.
        for(section in sections) {
            adapter.add(Header(section.heading))
            @Suppress("UNCHECKED_CAST")
            adapter.add(section.items as List<IItem<*>>)

        }

        // item animator is off while the whole list is rebound and back on shortly after
        getRecyclerView().disableItemAnimator()
        adapter.notifyAdapterDataSetChanged()

        // If the fragment is detached by this point, the method returns without re-enabling the
        // item animator.
        val pContext = context ?: return

        pContext.postWithDelay(0.01f) {
            getRecyclerView().enableDefaultItemAnimator()
        }

    }

    // The error view is chosen by the adapter contents, not by f: a non-empty list is shown even
    // when f is set, while an empty list shows Failure(f) if f is set and Maintenance otherwise.
    private fun updateError(f : AppError?) {
        if (adapter.itemCount == 0)
        {
            recyclerView.visibility = View.INVISIBLE
            val vstate = if (f != null)
                ErrorView2.ErrorState.Failure(f)
            else ErrorView2.ErrorState.Maintenance()

            errorView.error = vstate

        } else {
            recyclerView.visibility = View.VISIBLE
            errorView.error = null
        }
    }


    // Runs under a fading overlay, and the callback reaches the fragment only through a weak
    // reference, so a pending request does not keep it alive.
    private fun reverseJob() {
        if (selection == null) return
        val weakSelf = WeakReference(this)

        (context as Activity).showFadingOverlay(ApiClient.saveCorrection(selection!!) { _, f ->
            val self = weakSelf.get() ?: return@saveCorrection
            // Returns early when the fragment is gone or its activity is missing or finishing,
            // because the dialogs below need a live activity.
            if (self.activity == null || self.activity!!.isFinishing) return@saveCorrection

            if (f != null)
            {
                // Any error that is not a MultiError is shown in a dialog, which ends the attempt.
                val multiError = f as? AppError.MultiError ?:
                    return@saveCorrection ErrorDialogs.showError(self.requireContext(), f)

                // A MultiError that carries no exceptions shows nothing.
                if (multiError.exceptions.any()) {
                    DialogHelper.confirmDenySheet(self.activity!!,
                        getStringRes(R.string.text_exceptions),
                        getLocalizedString(R.string.text_confirm),
                        getLocalizedString(R.string.cancel),
                        getLocalizedString(R.string.text_batch_reversal_exceptions_info) + "\n\n" + multiError.errorMessage,
                        true, {
                            // Confirming adds the reported exceptions and resends, so the retry
                            // carries them as confirmed; this repeats for as long as the server
                            // reports more exceptions.
                            self.selection?.confirmedExceptions?.addAll(multiError.exceptions)
                            self.reverseJob()
                        }, {
                            // Denying drops all confirmed exceptions, so a later retry on the same
                            // selection starts from none.
                            self.selection?.confirmedExceptions?.clear()
                        }
                    ).show()
                }

            } else {
                // Success only notifies a listener that is an OnProductFragmentListener; the list
                // here is not reloaded.
                val priorListener = self.listener
                if (priorListener != null && priorListener is ProductDetailsFragment.OnProductFragmentListener) {
                    priorListener.onDetailsChanged()
                }

            }


        })
    }

    private fun setupAdapterHooks() {


        // Only job rows react to a tap, and header rows are ignored. Returning false leaves the
        // click unconsumed.
        adapter.onClickListener = { _, _, item, _ ->

                if (item is OperationItem) {
                    val files = item.attachments
                    val titles : ArrayList<Pair<TitleIcon, () -> Unit>> = arrayListOf()

                    // Offered only when the job has attachments, which are passed on as a fresh
                    // ArrayList.
                    if (files.any()) {

                        titles.add(Pair(
                            TitleIcon(
                                getStringRes(R.string.text_attachments), R.drawable.ic_attachment,
                                R.color.colorAccent
                            ),
                            {
                                val locListener = listener
                                if (locListener is IJobListListener) {
                                    @Suppress("UNCHECKED_CAST")
                                    locListener.onFilesSelected(ArrayList(files))
                                }
                            }
                        ))

                    }

                    // Offered only for reversible jobs; confirming replaces any earlier selection,
                    // so previously confirmed exceptions are discarded.
                    if (item.reversible) {

                        titles.add(Pair(
                            TitleIcon(
                                getStringRes(R.string.text_reverse_batch), R.drawable.ic_reverse_job,
                                R.color.colorReverseJob
                            ),
                            {

                                DialogHelper.confirmDenySheet(requireContext(), getLocalizedString(R.string.text_reverse_batch),
                                    getLocalizedString(R.string.text_yes),
                                    getLocalizedString(R.string.cancel),
                                    getStringRes(R.string.text_reverse_batch_info),true, {

                                        selection = ConfirmedExceptions(item.processId, product.id)
                                        reverseJob()
                                    }, {

                                    }
                                ).show()
                            }
                        ))

                    }

                    // A job with no attachments that is not reversible opens nothing.
                    if (titles.any()) {
                        DialogHelper.iconActionSheet(requireContext(), getLocalizedString(R.string.text_perform_action), null,
                            titles).show()

                    }

                }
            false
        }



    }
    // Counts jobs only, without the header rows.
    override fun getItemCount2(): Int = jobs.count()

    // Returns the accumulated scroll offset, which onScrolled both reads and updates.
    override fun getColumnCount(): Int = scrollOffset

    override fun getRecyclerView(): RecyclerView {
        return recyclerView
    }

    // Fetches only when nothing is cached or forceReload is set, and otherwise keeps the current
    // list.
    override fun loadData(forceReload: Boolean) {
        recyclerView.setGoneWhen(false)

        if (jobDetails == null || forceReload) {
            val weakSelf = WeakReference(this)
            // With no activity there is no overlay host, so nothing is fetched.
            val act = activity ?: return

            val handle = act.showFadingOverlay(ApiClient.getProductJobs(product) { response, f ->
                val self = weakSelf.get() ?: return@getProductJobs
                if (self.activity == null || self.activity!!.isFinishing) return@getProductJobs
                // A null response clears the cache, so a failed load shows an empty list.
                self.jobDetails = response?.jobDetails

                // Must run before updateError, which decides what to show from adapter.itemCount.
                self.refreshAdapter()

                self.updateError(f)
            })

        }
    }

    // Only drops the cache; nothing is redrawn until loadData runs again.
    override fun refresh() {
        jobDetails = null
    }

    fun setScrollOffset(x: Int) {
        scrollOffset = x
    }

    fun bindProduct(data : ProductBatch) {
        product = data
    }

    // Any value that is not a ProductBatch throws ClassCastException.
    override fun submit(some: Any?) {
        bindProduct(some as ProductBatch)

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is FragmentActionListener) {
            listener = context
        } else {
            // Fails fast, because scroll and action callbacks depend on the listener.
            throw  RuntimeException(context.toString() + " must implement OnProductFragmentInteractionListener")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments leave product unset, so it must come from bindProduct or submit
        // instead.
        arguments?.getParcelable<ProductBatch>(ARG_PRODUCT_KEY)?.let {
            product = it
        }

        if (savedInstanceState?.containsKey(JOB_DETAILS_KEY) == true) {
            jobDetails =  savedInstanceState.getParcelable(JOB_DETAILS_KEY)
            pendingReload = true
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {

        val layoutManager = LinearLayoutManager(context)
        val weakSelf = WeakReference(this)

        val listBinding: RecyclerScreenBinding =
            RecyclerScreenBinding.inflate(inflater, container, false)
        recyclerView = listBinding.listView
        adapter = FastItemAdapter<GenericItem>().also {
            it.setHasStableIds(true)
        }
        addButtonContainer = listBinding.emptyLayout
        // This container stays hidden, but its layout height becomes the error view's bottom
        // padding further down.
        addButtonContainer.setGoneWhen(true)


        recyclerView.layoutManager = layoutManager
        recyclerView.addItemDecoration(DividerDecoration(requireContext(), R.color.listSeparator))
        recyclerView.setHasFixedSize(true)
        recyclerView.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
        recyclerView.isNestedScrollingEnabled = false

        // The cast assumes the default animator is still installed; turning off change animations
        // stops rows from crossfading when they rebind.
        val animator = recyclerView.itemAnimator as DefaultItemAnimator
        animator.supportsChangeAnimations = false

        recyclerView.addOnScrollListener(object: RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // Adds this event's dy to the running offset and passes the new total to the
                // listener.
                setScrollOffset(columnCount + dy)
                listener?.onTabSelected(columnCount)

            }
        })

        this.errorView = ErrorView2(requireContext())

        // Inserted at index 0, so it draws beneath the children that follow it in the content
        // layout.
        listBinding.contentLayout.addView(errorView, 0, errorView.newConstraintParams())

        // pin the error view to every edge of its parent
        errorView.apply {

            val set = ConstraintSet()

            // If the parent is not a ConstraintLayout, no constraints are applied.
            val layout = parent as? ConstraintLayout ?: return@apply
            set.clone(layout)

            set.connect(id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP,0)
            set.connect(id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT,0)
            set.connect(id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT,0)
            set.connect(id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM,0)

            set.applyTo(layout)
        }

        // Retries without forcing, so a retry after a successful but empty load does not fetch
        // again.
        errorView.onActionButtonPressed = {
            weakSelf.get()?.loadData(false)
        }

        errorView.error = null
        // Matches the list's top padding and reserves the hidden container's height at the bottom.
        errorView.setPadding(0, recyclerView.paddingTop, 0,
            listBinding.emptyLayout.layoutParams.height)


        setupAdapterHooks()

        recyclerView.adapter = adapter

        return  listBinding.root
    }

    override fun onResume() {
        super.onResume()

        // Cleared before loading, so later resumes fall back to comparing counts.
        if (pendingReload) {
            pendingReload = false
            //trigger reload from cold start - previous instance saved
            loadData(true)
        } else {

            // Compares the job count with the adapter count, which also includes header rows.
            val itemCount = jobs.count()
            if (itemCount != adapter.itemCount) {
                refreshAdapter()
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Nothing is saved until jobs have loaded, so a recreated fragment with no saved data
        // fetches on its first loadData.
        val locDetails = jobDetails ?: return
        outState.putParcelable(JOB_DETAILS_KEY, locDetails)
    }

    companion object {
        private const val ARG_PRODUCT_KEY = "productForNotesFm"
        private const val JOB_DETAILS_KEY = "JOB_DETAILS_KEY"


        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters;
         *
         * @param product the product whose jobs are listed.
         * @return A new instance of fragment [JobListFragment].
         */
        fun newInstance(product: ProductBatch ) : JobListFragment {
            // The product travels as a Parcelable argument, so onCreate can restore it after the
            // fragment is recreated.
            return JobListFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(ARG_PRODUCT_KEY, product)
                }
            }
        }
    }




}
