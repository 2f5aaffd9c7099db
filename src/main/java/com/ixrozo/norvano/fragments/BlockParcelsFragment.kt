/*
 * Shows a block's parcels in one scrolling list with three sections (in progress, ready,
 * completed) and a bottom button that submits the checked ready parcels. Each section is one
 * sub-adapter of a combined FastAdapter, and its header is always that sub-adapter's item 0. The
 * click and bind hooks rely on that to find a row's section. Data arrives through
 * loadDataForBlock, is copied into the host SamplingView's sampling, and is laid out again by
 * rebuildSections. The selection state lives in the models, so rows pick it up again when they are
 * rebound, and the button text and enabled state are recomputed after each selection change.
 */
package com.ixrozo.norvano.fragments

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
import app.form.BooleanCallback
import com.ixrozo.norvano.ApiClient
import com.ixrozo.norvano.App
import com.ixrozo.norvano.AppError
import com.ixrozo.norvano.BlockErrorView
import com.ixrozo.norvano.DividerDecoration
import com.ixrozo.norvano.ErrorView2
import com.ixrozo.norvano.R
import com.ixrozo.norvano.RecyclerHost
import com.ixrozo.norvano.RecyclerItemListener
import com.ixrozo.norvano.getLocalizedString
import com.ixrozo.norvano.postWithDelay
import com.ixrozo.norvano.SessionManager
import com.ixrozo.norvano.activity.BlockActivity
import com.ixrozo.norvano.activity.FruitReceivalActivity
import com.ixrozo.norvano.activity.NewFruitReceivalActivity
import com.ixrozo.norvano.activity.SamplingView
import com.ixrozo.norvano.disableItemAnimator
import com.ixrozo.norvano.enableDefaultItemAnimator
import com.ixrozo.norvano.formatNumberWithRounding
import com.ixrozo.norvano.setInvisibleWhen
import com.ixrozo.norvano.showFadingOverlay
import app.ui.binding.ErrorRefreshBinding
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.GenericItem
import com.mikepenz.fastadapter.adapters.ModelAdapter
import com.mikepenz.fastadapter.adapters.GenericModelAdapter
import app.model2.BlockParcelReadyItem
import app.model2.BlockParcelSuspendedItem
import app.model2.BlockProgress
import app.model2.ReceivedParcel
import app.model2.SuspendedParcel
import app.model2.Endpointed
import com.mikepenz.fastadapter.listeners.ClickEventHook
import com.mikepenz.fastadapter.listeners.OnBindViewHolderListenerImpl
import com.mikepenz.fastadapter.GenericFastAdapter
import com.mikepenz.fastadapter.items.ModelAbstractItem
import java.lang.ref.WeakReference
import com.ixrozo.norvano.ResourceUtils

/**
 * The hosting context must implement SamplingView (enforced in onAttach). The class serves the
 * host as a RecyclerHost and answers loadDataForBlock requests.
 */
class BlockParcelsFragment : Fragment(), RecyclerItemListener, RecyclerHost, BooleanCallback {

    /**
     * There is one sub-adapter per section type. Each holds either nothing or one
     * BlockParcelSection header followed by that section's items, in that order.
     */
    private lateinit var inProgressAdapter: GenericModelAdapter<Any>
    private lateinit var readyAdapter: GenericModelAdapter<Any>
    private lateinit var completedAdapter: GenericModelAdapter<Any>
    private lateinit var fastAdapter: GenericFastAdapter
    private lateinit var errorView: BlockErrorView
    private lateinit var refreshToggle: SwipeRefreshLayout
    private lateinit var processButtonContainer: View
    private lateinit var processButton: Button
    private lateinit var recyclerView: RecyclerView
    /**
     * Set when the fragment is recreated from saved state and cleared again in onResume.
     */
    private var restoring = false
    /**
     * A single fragment-wide toggle flipped by any header's icon or detail view. While it is true,
     * isProcessAllowed is false and the process button slides away.
     */
    private var selectionDirty = false
    private var processVisible = true
    val reportsScroll = true
    /**
     * Mirrors the sections currently in the adapters. loadDataForBlock reads it to decide whether
     * a non-forced load needs the overlay.
     */
    private val sections: MutableList<BlockParcelSection> = ArrayList()
    var samplingView: SamplingView? = null
    /**
     * Running sum of vertical scroll deltas since the view was created. It is reported to the host
     * and returned by getColumnCount.
     */
    var scrollOffset = 0

    private fun getProgress(): BlockProgress? = samplingView?.sampling?.selectionSet

    /**
     * The adapters are emptied before the guards, so a missing host, sampling or selection set
     * leaves the list blank while sections keeps its previous entries.
     */
    private fun rebuildSections() {
        inProgressAdapter.clear()
        readyAdapter.clear()
        completedAdapter.clear()

        val currentView = samplingView ?: return
        val block = currentView.sampling ?: return
        val progress = getProgress() ?: return
        sections.clear()

        // A section appears only if its list in the progress is non-empty, so an empty block
        // yields no headers and updateErrorState then shows the no-data state.
        if (progress.inProgressItems.isNotEmpty()) {
            val sec = BlockParcelSection(BlockParcelSection.SectionType.InProgress, block)
            sections.add(sec)
            inProgressAdapter.add(sec)
            inProgressAdapter.add(sec.items)
        }

        if (progress.readyItems.isNotEmpty()) {
            val sec = BlockParcelSection(BlockParcelSection.SectionType.Ready, block)
            sections.add(sec)
            readyAdapter.add(sec)
            readyAdapter.add(sec.items)
        }

        if (progress.completedItems.isNotEmpty()) {
            val sec = BlockParcelSection(BlockParcelSection.SectionType.Completed, block)
            sections.add(sec)
            completedAdapter.add(sec)
            completedAdapter.add(sec.items)
        }

        selectionDirty = false
        // Item animations are switched off for the full data-set change and restored after a short
        // posted delay. A rebuild then appears at once instead of animating every row.
        recyclerView.disableItemAnimator()
        fastAdapter.notifyAdapterDataSetChanged()
        val ctx = context
        if (ctx != null) {
            ctx.postWithDelay(0.01f) {
                recyclerView.enableDefaultItemAnimator()
            }
        }
        // Snaps the button into place without animation, then recomputes its label from the items
        // that are already checked.
        updateProcessButton(false)
        updateProcessText(true)
    }

    private fun updateErrorState(error: AppError?) {
        // itemCount covers all three sub-adapters. The error view replaces the list only when
        // every section is absent: it shows Failure when a load error was passed in, otherwise
        // NoData.
        if (fastAdapter.itemCount == 0) {
            recyclerView.visibility = View.INVISIBLE
            errorView.error =
                if (error != null) ErrorView2.ErrorState.Failure(error) else ErrorView2.ErrorState.NoData()
            return
        }

        recyclerView.visibility = View.VISIBLE
        errorView.error = null
    }

    private fun updateProcessButton(animate: Boolean) {
        val showButton = isProcessAllowed()
        applyProcessVisibility(showButton, animate)
    }

    private fun setProcessButtonEnabled(enabled: Boolean) {
        processButton.isEnabled = enabled
        // A disabled button stays visible but dimmed to 70% opacity.
        processButton.alpha = if (enabled) 1f else 0.7f
    }

    /**
     * Hiding moves the container down by its own height so it slides out of view. The animated
     * path uses the laid-out height, the immediate path the measured height.
     */
    private fun applyProcessVisibility(visible: Boolean, animate: Boolean) {
        processVisible = visible
        if (animate) {
            processButtonContainer.animate()
                .translationY(if (visible) 0f else processButtonContainer.height.toFloat())
                .setDuration(250L)
                .start()
        } else {
            val target = if (visible) 0f else processButtonContainer.measuredHeight.toFloat()
            processButtonContainer.translationY = target
        }
    }

    private fun setupAdapterHooks() {
        fastAdapter.onBindViewHolderListener = object : OnBindViewHolderListenerImpl<GenericItem>() {
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: List<Any>) {
                super.onBindViewHolder(holder, position, payloads)
                // The first item of each sub-adapter is the section header
                val adapter = fastAdapter.getAdapter(position)
                val item = adapter?.getAdapterItem(0)
                // A row from a sub-adapter whose item 0 is not a section header gets no state
                // update.
                val headerVM = item as? BlockParcelsSectionHeaderViewModel
                val section = headerVM?.model ?: return
                // Rows are flagged when their section is flagged or is not the Ready section, and
                // also partial or has in-progress items. For example, a non-flagged Ready section
                // is never flagged, while a Completed section that is partial is.
                val flagState = (section.flagged || section.sectionType != BlockParcelSection.SectionType.Ready)
                        && (section.partial || section.hasInProgress)

                if (holder is BlockParcelSuspendedItem.BlockParcelSuspendedViewHolder) {
                    // Suspended rows always present themselves as in-progress, whatever section
                    // holds them.
                    holder.sectionType = BlockParcelSection.SectionType.InProgress
                    holder.updateState(flagState, section.selectable)
                }
                if (holder is BlockParcelReadyItem.BlockParcelReadyViewHolder) {
                    holder.sectionType = section.sectionType
                    holder.updateState(flagState, section.selectable)
                }
            }
        }

        fastAdapter.onClickListener = P@{ view, clickSource, item, position ->
            val sectionItem = clickSource.fastAdapter?.getAdapter(position)?.getAdapterItem(0)
            val headerVM = sectionItem as? BlockParcelsSectionHeaderViewModel
            val section = headerVM?.model ?: return@P false
            // Index within the section, not counting its header
            val adjustedIndex = clickSource.getAdapterPosition(item) - 1
            val activity = context as? Activity ?: return@P false

            if (adjustedIndex == -1 || (!section.selectable && !section.partial && !section.hasInProgress)) {
                return@P false
            }

            // Clicking a row in a flagged section opens the parcel's details instead of toggling
            // its selection. Only items whose model carries an endpoint can do this.
            if (section.flagged) {
                val fragmentRef = WeakReference(this)
                val endpoint = ((item as? ModelAbstractItem<*, *>)?.model as? Endpointed)?.endpoint
                if (endpoint != null) {
                    val detailOp = ApiClient.getDetailsAt(endpoint) { operation, error ->
                        val fragment = fragmentRef.get() ?: return@getDetailsAt
                        val ctx = fragment.context ?: return@getDetailsAt
                        val fragmentActivity = fragment.activity
                        if (fragmentActivity == null || fragmentActivity.isFinishing) return@getDetailsAt
                        if (operation == null || error != null) {
                            BlockActivity.showErrorAlert(activity, error)
                            return@getDetailsAt
                        }

                        if (samplingView == null) return@getDetailsAt
                        // The bin-mode setting picks which receival screen is launched. Both
                        // launches use the same request code, and a missing operation id or block
                        // name falls back to -1 or an empty string.
                        if (SessionManager.hasFruitIntakeBinMode()) {
                            fragment.activity?.startActivityForResult(
                                NewFruitReceivalActivity.createIntent(
                                    ctx,
                                    operation.operationId ?: -1,
                                    operation.blockName ?: "",
                                    operation.mode.value,
                                    operation
                                ),
                                NewFruitReceivalActivity.requestCode
                            )
                        } else {
                            fragment.activity?.startActivityForResult(
                                FruitReceivalActivity.newInstance(ctx, operation),
                                NewFruitReceivalActivity.requestCode
                            )
                        }
                    }
                    activity.showFadingOverlay(detailOp)
                    return@P true
                }
                return@P false
            }

            // Rows in a section that is not selectable (but partial or with in-progress items)
            // consume the click without toggling anything.
            if (!section.selectable) return@P true

            section.toggleItem(adjustedIndex)
            // The lookup yields a holder only for a bound row. The toggled state lives in the model, so an
            // off-screen row picks it up when it is next bound.
            val holder = recyclerView.findViewHolderForAdapterPosition(position) as? BlockParcelReadyItem.BlockParcelReadyViewHolder
            val checkBox = holder?.checkBox
            if (checkBox != null) {
                val parcel = (item as? BlockParcelReadyItem)?.model
                if (parcel != null) {
                    checkBox.isChecked = parcel.isChecked
                } else {
                    checkBox.isChecked = false
                }
            }

            // The header reflects whether every item is now checked. It is updated directly when
            // bound, otherwise rebound through a change notification.
            val headerHolder = recyclerView.findViewHolderForAdapterPosition(clickSource.getGlobalPosition(0))
            val header = headerHolder as? BlockParcelsSectionHeaderViewModel.ViewHolder
            if (header != null) {
                header.binding.checkBox.isChecked = section.allChecked
            } else {
                clickSource.fastAdapter?.notifyAdapterItemChanged(clickSource.getGlobalPosition(0))
            }
            updateProcessText(true)
            return@P true
        }

        fastAdapter.addEventHook(object : ClickEventHook<GenericItem>() {
            override fun onBindMany(viewHolder: RecyclerView.ViewHolder): List<View> {
                return if (viewHolder is BlockParcelsSectionHeaderViewModel.ViewHolder) {
                    mutableListOf(
                        viewHolder.binding.iconView,
                        viewHolder.binding.detailView
                    )
                } else mutableListOf()
            }

            override fun onClick(view: View, position: Int, adapter: GenericFastAdapter, item: GenericItem) {
                val clickSource = adapter.getAdapter(position) ?: return
                val headerVM = clickSource.getAdapterItem(0) as? BlockParcelsSectionHeaderViewModel
                val section = headerVM?.model ?: return
                // Each header press inverts the shared flag and writes the new value into this
                // section. Pressing the headers of two sections in turn therefore leaves them with
                // opposite flags.
                selectionDirty = !selectionDirty
                updateProcessButton(true)
                section.flagged = selectionDirty
                // The whole section range, header included, is rebound so onBindViewHolder
                // re-derives each row's flag state.
                adapter.notifyAdapterItemRangeChanged(clickSource.getGlobalPosition(0), clickSource.adapterItemCount)
            }
        })

        fastAdapter.addEventHook(object : ClickEventHook<GenericItem>() {
            override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                return if (viewHolder is BlockParcelsSectionHeaderViewModel.ViewHolder) {
                    viewHolder.binding.checkBox
                } else null
            }

            override fun onClick(view: View, position: Int, adapter: GenericFastAdapter, item: GenericItem) {
                val clickSource = adapter.getAdapter(position) ?: return
                val sectionItem = clickSource.getAdapterItem(0)
                val headerVM = sectionItem as? BlockParcelsSectionHeaderViewModel
                val section = headerVM?.model ?: return
                val currentView = samplingView ?: return
                val block = currentView.sampling ?: return
                // Select-all has no effect when the block cannot process fruit or the section is
                // flagged or not selectable.
                if (!block.canProcessFruit || section.flagged || !section.selectable) return

                val holder = recyclerView.findViewHolderForAdapterPosition(position)
                val headerHolder = holder as? BlockParcelsSectionHeaderViewModel.ViewHolder ?: return
                // A CheckBox toggles itself before its click listener runs, so this reads the
                // state the user just chose.
                val checked = headerHolder.binding.checkBox.isChecked
                for (sectionItem in section.items) {
                    sectionItem.isChecked = checked
                }
                section.allChecked = checked
                // Global positions of the section's rows follow the header. For example, a header
                // at 5 in a sub-adapter of 4 items covers rows 6, 7 and 8.
                val start = clickSource.getGlobalPosition(0)
                val end = start + clickSource.adapterItemCount
                for (i in (start + 1) until end) {
                    val itemHolder = recyclerView.findViewHolderForAdapterPosition(i)
                    // Visible rows are set directly, while off-screen rows are notified and read
                    // the model's isChecked when they are next bound.
                    if (itemHolder is BlockParcelReadyItem.BlockParcelReadyViewHolder) {
                        itemHolder.checkBox.isChecked = checked
                    } else {
                        adapter.notifyAdapterItemChanged(i)
                    }
                }
                updateProcessText(true)
            }
        })
    }

    /**
     * Sums the remaining weight of checked ready parcels. Parcels with no weight value add
     * nothing, and with useChecked false the total stays 0.
     */
    private fun updateProcessText(useChecked: Boolean) {
        val progress = getProgress() ?: return
        var total = 0.0
        if (useChecked) {
            for (parcel in progress.readyItems) {
                val weight = parcel.remainingWeightValue ?: continue
                if (parcel.isChecked) total += weight
            }
        }

        // A zero total covers both no selection and a selection whose weights are all zero or
        // missing; either way the button is disabled. For example, checked weights of 120.5 and 80
        // give a label built from the formatted 200.5 and the progress units.
        if (total == 0.0) {
            processButton.text = ResourceUtils.getStringRes(R.string.assets_no_parcels_selected)
            setProcessButtonEnabled(false)
        } else {
            processButton.text = ResourceUtils.getStringRes(
                R.string.process_fruit_bulk_format,
                formatNumberWithRounding(total),
                progress.units
            )
            setProcessButtonEnabled(true)
        }
    }

    /**
     * Collects only checked parcels from the ready list, in list order, and hands them to the
     * host.
     */
    private fun submitCheckedParcels() {
        val progress = getProgress() ?: return
        val selected = ArrayList<ReceivedParcel>()
        for (parcel in progress.readyItems) {
            if (parcel.isChecked) {
                selected.add(parcel)
            }
        }
        samplingView?.showList(selected)
    }

    override fun loadDataForBlock(force: Boolean) {
        recyclerView.visibility = View.VISIBLE
        val endpoint = samplingView?.sampling?.receivedFruitEndpoint ?: return
        // The response callback holds the fragment only weakly, so a pending request does not keep
        // a destroyed fragment alive.
        val fragmentRef = WeakReference(this)
        val request = ApiClient.getByPath(endpoint) { newBlock, error ->
            val fragment = fragmentRef.get() ?: return@getByPath
            val fragmentActivity = fragment.activity
            if (fragmentActivity == null || fragmentActivity.isFinishing) return@getByPath
            fragment.refreshToggle.isRefreshing = false
            // The selection set from the response is copied into the existing sampling before the
            // sections are rebuilt from it.
            fragment.samplingView?.sampling?.copySelectionSetFrom(newBlock)
            fragment.samplingView?.hideProgress()
            fragment.rebuildSections()
            fragment.updateErrorState(error)
        }

        // The request object is obtained before this branch, which only decides whether the fading
        // overlay is shown for it. If sections are already shown and the load is not forced, the
        // refresh spinner is just stopped.
        if (sections.isNotEmpty() && !force) {
            refreshToggle.isRefreshing = false
        } else {
            (context as Activity).showFadingOverlay(request)
        }
    }

    private fun isProcessAllowed(): Boolean {
        // Processing requires both a clear shared flag and a block that allows processing; a
        // missing host or sampling counts as not allowed.
        return !selectionDirty && samplingView?.sampling?.canProcessFruit == true
    }

    override fun getRecyclerView(): RecyclerView = recyclerView

    override fun getColumnCount(): Int = scrollOffset

    override fun getItemCount2(): Int = samplingView?.sampling?.bookings?.size ?: 0

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Any other host ends attachment with a RuntimeException.
        if (context is SamplingView) {
            samplingView = context
        } else {
            throw RuntimeException("$context must implement OnBlockFragmentInteractionListener")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            restoring = true
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val layoutManager = LinearLayoutManager(context)
        val fragmentRef = WeakReference(this)
        val binding = ErrorRefreshBinding.inflate(inflater, container, false)
        recyclerView = binding.recycler
        refreshToggle = binding.refreshLayout

        val startResources = App.appContext.resources
        // Falls back to 25 raw pixels when resources are unavailable. Otherwise 25dp is converted
        // for the current density, e.g. 50px at density 2.
        var startInset = 25
        if (startResources != null) {
            startInset = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                25f,
                startResources.displayMetrics
            ).toInt()
        }
        // The refresh spinner starts 25dp above the collapsed header height and settles 15dp below
        // it. For example, a collapsed height of 300px at density 2 gives offsets 250 and 330.
        val initialOffset = BlockActivity.getCollapsedHeightLazyValue() - startInset
        val endResources = App.appContext.resources
        var endInset = 15
        if (endResources != null) {
            endInset = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                15f,
                endResources.displayMetrics
            ).toInt()
        }
        val finalOffset = BlockActivity.getCollapsedHeightLazyValue() + endInset
        refreshToggle.setProgressViewOffset(true, initialOffset, finalOffset)

        // Each ModelAdapter wraps models into list items. The in-progress one accepts suspended
        // parcels and the other two accept received parcels, with section headers allowed in all
        // three. Any other model type maps to null.
        inProgressAdapter = ModelAdapter<Any, GenericItem>(
            { item: Any ->
                when (item) {
                    is SuspendedParcel -> BlockParcelSuspendedItem(item)
                    is BlockParcelSection -> BlockParcelsSectionHeaderViewModel(item)
                    else -> null
                }
            }
        )
        readyAdapter = ModelAdapter<Any, GenericItem>(
            { item: Any ->
                when (item) {
                    is ReceivedParcel -> BlockParcelReadyItem(item)
                    is BlockParcelSection -> BlockParcelsSectionHeaderViewModel(item)
                    else -> null
                }
            }
        )
        completedAdapter = ModelAdapter<Any, GenericItem>(
            { item: Any ->
                when (item) {
                    is ReceivedParcel -> BlockParcelReadyItem(item)
                    is BlockParcelSection -> BlockParcelsSectionHeaderViewModel(item)
                    else -> null
                }
            }
        )

        // The adapter order fixes the on-screen order of the sections: in progress, ready,
        // completed.
        fastAdapter = FastAdapter.with(listOf(inProgressAdapter, readyAdapter, completedAdapter))
        // Hooks are installed before the adapter is attached to the list.
        setupAdapterHooks()
        recyclerView.adapter = fastAdapter
        recyclerView.layoutManager = layoutManager
        recyclerView.addItemDecoration(DividerDecoration(requireContext(), 2131034185))
        recyclerView.setHasFixedSize(true)
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // The offset only accumulates deltas; it is never reset on a rebuild.
                scrollOffset += dy
                if (reportsScroll) {
                    samplingView?.onTabSelected(scrollOffset)
                }
            }
        })

        errorView = binding.errorView
        errorView.setPadding(0, recyclerView.paddingTop, 0, 0)
        // The error view's action forces a reload, which always shows the overlay.
        errorView.onActionButtonPressed = {
            fragmentRef.get()?.loadDataForBlock(true)
        }
        errorView.error = null

        // Both fields refer to the same button, so translating the container moves the button
        // itself.
        processButtonContainer = binding.button
        processButton = binding.button
        processButton.textAlignment = View.TEXT_ALIGNMENT_CENTER
        processButton.gravity = Gravity.CENTER
        // The button starts with the no-selection label and disabled, since checked parcels are
        // ignored here.
        updateProcessText(false)
        processButtonContainer.setInvisibleWhen(false)
        processButtonContainer.alpha = 1f
        // Bottom padding equal to the button's height lets the last row scroll clear of the
        // button.
        recyclerView.setPadding(
            recyclerView.paddingLeft,
            recyclerView.paddingTop,
            recyclerView.paddingRight,
            processButtonContainer.layoutParams.height
        )
        processButton.setOnClickListener { submitCheckedParcels() }
        return binding.root
    }

    override fun onDetach() {
        super.onDetach()
        samplingView = null
    }

    override fun onResume() {
        super.onResume()
        // Restoring only changes this flag; sections are rebuilt on every resume whenever a
        // selection set is available.
        if (restoring) restoring = false
        if (getProgress() != null) {
            rebuildSections()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A pull-to-refresh always forces a load, so the overlay is shown even when sections
        // already exist.
        refreshToggle.setOnRefreshListener { loadDataForBlock(true) }
        refreshToggle.setColorSchemeResources(R.color.colorPrimaryDark)
    }

    companion object {
        fun newInstance(): BlockParcelsFragment = BlockParcelsFragment()
    }
}
