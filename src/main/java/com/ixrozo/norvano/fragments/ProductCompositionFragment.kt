/*
 * Fragment that lists a product's composition, with each detail entry shown as a header row
 * followed by that entry's value. loadData fetches the composition through ApiClient behind a
 * fading overlay, stores it and refills the adapter, and shows an error view when the list comes
 * out empty. refresh only drops the cached composition, so the next non-forced load fetches again.
 * The product comes from the arguments set by newInstance or from submit, and the composition is
 * saved in instance state. Vertical scroll distance is added up and reported to the host activity,
 * which must implement FragmentActionListener.
 */
package com.ixrozo.norvano.fragments

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.model2.BatchItem
import app.model2.ProductBatch
import app.ui.binding.RecyclerScreenBinding
import com.mikepenz.fastadapter.GenericItem
import com.mikepenz.fastadapter.IItem
import com.ixrozo.norvano.ApiClient
import com.ixrozo.norvano.ErrorView2
import com.ixrozo.norvano.newConstraintParams
import com.ixrozo.norvano.showFadingOverlay
import com.ixrozo.norvano.FragmentActionListener
import com.ixrozo.norvano.DividerDecoration
import com.ixrozo.norvano.R
import com.ixrozo.norvano.RecyclerHost
import com.ixrozo.norvano.RecyclerItemListener
import com.ixrozo.norvano.ReloadableDataLoader
import com.mikepenz.fastadapter.adapters.FastItemAdapter
import com.mikepenz.fastadapter.adapters.GenericFastItemAdapter
import java.lang.ref.WeakReference

class ProductCompositionFragment : Fragment(),
    RecyclerItemListener, RecyclerHost, ReloadableDataLoader {
    /**
     * Running total in pixels of the onScrolled deltas; getColumnCount also returns it.
     */
    var scrollOffset: Int = 0
    private var listener: FragmentActionListener? = null
    /**
     * Set when a composition is restored from saved state, so that onResume forces a fresh load.
     */
    private var needsReload = false
    private var composition: BatchItem? = null
    private lateinit var recyclerView: RecyclerView
    lateinit var errorView: ErrorView2

    lateinit var adapter: GenericFastItemAdapter
    lateinit var product: ProductBatch

    /**
     * Counts composition entries, not adapter rows, since each entry also adds a header row;
     * returns 0 when nothing is loaded.
     */
    override fun getItemCount2(): Int {
        val compositionDetails = composition?.compositionDetails
        return compositionDetails?.size ?: 0
    }

    override fun getRecyclerView(): RecyclerView {
        return recyclerView
    }

    override fun getColumnCount(): Int = scrollOffset


    @Suppress("UNCHECKED_CAST")
    private fun populateAdapter() {
        val compositionDetails = composition?.compositionDetails
        if (compositionDetails != null) {
            adapter.clear()
            // Each entry adds a header built from its first component, then whatever its value
            // adds; the change notification is sent after every entry.
            for ((first, value) in compositionDetails){
                adapter.add(Header(first))
                adapter.add(value)
                adapter.notifyAdapterDataSetChanged()
            }
        } else {
            adapter.clear()
        }
    }

    override fun loadData(force: Boolean) {
        recyclerView.visibility = View.VISIBLE
        // A cached composition is reused unless force is set.
        if (composition == null || force) {
            // The callback holds only a weak reference, so a late response does not keep a
            // destroyed fragment alive; results are dropped if the fragment is gone or its
            // activity is finishing.
            val reference = WeakReference(this)
            (context as Activity).showFadingOverlay(ApiClient.getProductComposition(
                    product
                ) { response: BatchItem?, failure ->
                    reference.get()
                        ?.let { fragment ->
                            val activity = fragment.activity
                            if (activity != null && !activity.isFinishing) {
                                fragment.composition = response
                                fragment.populateAdapter()
                                // An empty list is shown as an error: the reported failure if
                                // there is one, otherwise the no-connection state. A non-empty
                                // list clears any error.
                                if (fragment.adapter.itemCount == 0) {
                                    fragment.recyclerView.visibility = View.INVISIBLE
                                    fragment.errorView.error = if (failure != null)
                                        ErrorView2.ErrorState.Failure(failure)
                                    else
                                        ErrorView2.ErrorState.NoConnection()
                                } else
                                    fragment.errorView.error = null
                            }
                        }
                }
            )
        }
    }

    override fun refresh() {
        composition = null
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val context = context
        val layoutManager = LinearLayoutManager(context)
        val reference = WeakReference(this)
        val binding =
            RecyclerScreenBinding.inflate(inflater, container, false)

        recyclerView = binding.listView
        adapter = FastItemAdapter<GenericItem>().apply { setHasStableIds(true) }
        recyclerView.setAdapter(adapter)

        recyclerView.setLayoutManager(layoutManager)
        recyclerView.addItemDecoration(
            DividerDecoration(
                requireContext()
            )
        )
        recyclerView.setHasFixedSize(true)
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // dy is a per-call delta, so the total grows when scrolling down and shrinks when
                // scrolling up.
                scrollOffset = scrollOffset + dy
                listener?.onTabSelected(scrollOffset)
            }
        })

        // Error view
        errorView = ErrorView2(requireContext())
        // Index 0 puts the error view first among the content layout's children, so it is drawn
        // beneath them.
        binding.contentLayout.addView(errorView, 0, errorView.newConstraintParams())
        // Pin the error view to all edges of its parent
        val constraintSet = ConstraintSet()
        val parent: ViewParent? = errorView.parent
        val layout = parent as? ConstraintLayout
        if (layout != null) {
            constraintSet.clone(layout)
            constraintSet.connect(errorView.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0)
            constraintSet.connect(errorView.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0)
            constraintSet.connect(errorView.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0)
            constraintSet.connect(errorView.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0)
            constraintSet.applyTo(layout)
        }

        // Matches the list's top padding so the error content starts where rows would start.
        errorView.setPadding(0, recyclerView.paddingTop,  0,  0)
        // Retry forces a reload, and the weak reference keeps the lambda from holding the
        // fragment.
        errorView.onActionButtonPressed = { reference.get()?.loadData(true) }
        errorView.error = null
        binding.emptyLayout.visibility = View.GONE
        return binding.root
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }


    override fun submit(data: Any?) {
        // Throws ClassCastException for anything that is not a ProductBatch, including null.
        product = data as ProductBatch
    }

    override fun onResume() {
        super.onResume()
        if (needsReload) {
            needsReload = false
            loadData(true)
        } else if (composition != null) populateAdapter()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The elvis return skips saving when no composition is loaded.
        outState.putParcelable("composition", composition ?: return)
    }

    companion object {
        fun newInstance(product: ProductBatch) : ProductCompositionFragment {
            val fragment = ProductCompositionFragment()
            val args = Bundle()
            args.putParcelable("productForCompoFm", product)
            fragment.arguments = args
            return fragment
        }

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Fails at attach time if the host cannot receive the scroll offsets.
        if (context !is FragmentActionListener)
            throw RuntimeException(
                context.toString() + " must implement OnProductFragmentInteractionListener"
            )
        listener = context
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            requireArguments().getParcelable<ProductBatch>("productForCompoFm")?.let {
                product = it
            }
        }
        // The restored composition is kept, but needsReload makes the next onResume fetch again
        // instead of only refilling the adapter.
        if (savedInstanceState != null && savedInstanceState.containsKey("composition")) {
            composition = savedInstanceState.getParcelable("composition")
            needsReload = true
        }
    }
}
