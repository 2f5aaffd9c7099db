/*
 * Shows form model items in a recycler view and keeps a running vertical scroll offset that it
 * reports to the host activity. onAttach accepts only a HostActivity as the listener, and
 * onDestroy clears it. onCreateView inflates the binding, then initViews builds the adapters,
 * layout manager, divider and scroll listener, then the subclass's setupContent fills the list.
 * Each model is shown by casting it to IItem. The offset restarts from zero whenever the list is
 * back at its top.
 */
package app.vessel

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.main.BaseFragment2
import app.main.HostActivity
import app.ui.binding.RecyclerBinding
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.adapters.ModelAdapter
import com.ixrozo.norvano.CenterSnappingLayoutManager
import com.ixrozo.norvano.DividerDecoration
import com.ixrozo.norvano.customViews.ScrollingStateCheckingRecyclerView
import com.ixrozo.norvano.fragments.IFieldsFormModelItem

/**
 * Base fragment that shows form items in a recycler view and reports its scroll position
 * to the host listener. Subclasses fill the list in [setupContent].
 */
abstract class BlockFragment : Fragment(), BaseFragment2 {
    protected lateinit var recyclerView: ScrollingStateCheckingRecyclerView
    protected lateinit var rootLayout: ConstraintLayout
    var scrollPosition: Int = 0
    /**
     * When false, scroll events still change scrollPosition but are not reported;
     * resetScrollPosition reports either way.
     */
    var isScrollEnabled: Boolean = true
    protected lateinit var fastAdapter: FastAdapter<IItem<*>>
    protected lateinit var modelAdapter: ModelAdapter<IFieldsFormModelItem, IItem<*>>
    protected val mModelAdapter get() = modelAdapter

    var interactionListener: HostActivity? = null

    val scrollingView: RecyclerView
        get() = recyclerView

    /**
     * Both paddings are read once, at the end of initViews during onCreateView.
     */
    abstract fun getPaddingTopPx(): kotlin.Int
    abstract fun getPaddingBottomPx(): kotlin.Int
    protected fun smoothScrollToPosition(
        position: kotlin.Int,
        duration: kotlin.Long = 50,
        onScrollingFinished: () -> Unit = {}
    ) {
        recyclerView.scrollToPositionWhenIdle(position, duration, onScrollingFinished)
    }


    /**
     * Notifies the listener even when isScrollEnabled is false.
     */
    protected fun resetScrollPosition() {
        scrollPosition = 0
        interactionListener?.onBlockFragmentScrolled(this, scrollPosition)
    }

    override fun onAttach(context: android.content.Context) {
        super.onAttach(context)
        if (context is HostActivity) {
            interactionListener = context
        } else {
            // Attachment fails at once for any other host, so interactionListener is set from
            // onAttach until onDestroy clears it.
            throw RuntimeException("$context must implement OnBlockFragmentInteractionListener")
        }
    }

    override fun onCreateView(
        inflater: android.view.LayoutInflater,
        container: android.view.ViewGroup?,
        savedInstanceState: android.os.Bundle?
    ): android.view.View? {
        val binding = RecyclerBinding.inflate(inflater, container, false)
        // initViews must run first because it creates the lateinit modelAdapter and fastAdapter,
        // and setupContent would throw if it used them before then.
        initViews(binding)
        setupContent()
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        interactionListener = null
    }

    protected open fun initViews(binding: RecyclerBinding) {
        this.recyclerView = binding.recycler
        this.rootLayout = binding.container
        // A model that is not an IItem is mapped to null here instead of failing the cast.
        val adapterItem: (s: IFieldsFormModelItem) -> IItem<*>? = { s ->
            s as? IItem<*>
        }
        modelAdapter = ModelAdapter(adapterItem)

        fastAdapter = FastAdapter.with(listOf(modelAdapter))
        // Stable ids must be turned on before the adapter is attached on the next line, because
        // RecyclerView.Adapter throws IllegalStateException if this is changed once observers
        // exist.
        fastAdapter.setHasStableIds(true)
        recyclerView.setAdapter(fastAdapter)
        recyclerView.layoutManager = CenterSnappingLayoutManager(requireContext())
        recyclerView.addItemDecoration(DividerDecoration(requireContext()))
        recyclerView.setHasFixedSize(true)
        recyclerView.setNestedScrollingEnabled(false)
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // dy is the scroll amount, positive means scrolling down, negative scrolling up
                if ((recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition() == 0 &&
                    !recyclerView.canScrollVertically(-1)) {
                    // At the top the offset restarts from zero and this frame's dy is then added.
                    // With scrolling enabled, the listener gets two calls in this frame.
                    resetScrollPosition()
                }
                // Accumulated pixel offset since the list was last at the top; it is not read
                // back from the layout.
                scrollPosition += dy

                if (isScrollEnabled)
                    interactionListener?.onBlockFragmentScrolled(this@BlockFragment, scrollPosition)
            }
        })
        // Padding is applied after the adapter and listeners are set, from the subclass values.
        recyclerView.setPadding(0, getPaddingTopPx(), 0, getPaddingBottomPx())

    }


    abstract fun setupContent()

}
