/*
 * Displays a block's per-vintage summaries and its tags in one RecyclerView, and lets the user
 * edit summary fields and add or remove tags. The host activity, held as samplingView, owns the
 * loaded block. summaries() and tagsList() read straight from that block, so API callbacks copy
 * results into it and then rebuild the adapters from it. A single FastAdapter stacks five
 * sub-adapters in a fixed order: the next-year alert header, a blank spacer, the add-tag cell, the
 * tag chips, and alternating title and summary rows. Field edits go out through FieldInput,
 * numeric values come back through onActivityResult, and each network callback reaches the
 * fragment through a WeakReference and stops when the fragment or its activity is gone.
 */
package com.ixrozo.norvano.fragments

import androidx.appcompat.app.ActionBar
import android.app.Activity
import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.beloo.widget.chipslayoutmanager.ChipsLayoutManager
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.adapters.ItemAdapter
import com.mikepenz.fastadapter.adapters.ModelAdapter
import com.mikepenz.fastadapter.listeners.ClickEventHook
import app.ui.binding.ErrorRefreshBinding
import app.form.InputField
import app.form.BooleanCallback
import decoration.SpacingDecoration
import app.model2.TopBlankModel
import app.model2.VintageSummary
import app.model2.AddTagData
import app.model2.SimpleSearchResult
import app.model2.FieldModel
import app.model2.FieldType
import app.model2.FieldInput
import app.model2.ItemTag
import app.model2.TagModel
import app.items.TopBlankItem
import app.items.AddTagItem
import app.items.TagItem
import tags.TagListener
import theme.ColorResolver
import com.ixrozo.norvano.YearAlertPrefs
import com.ixrozo.norvano.App
import com.ixrozo.norvano.BlockErrorView
import com.ixrozo.norvano.BlockFieldPairView
import com.ixrozo.norvano.FieldEditorLauncher
import com.ixrozo.norvano.ItemSource
import com.ixrozo.norvano.ErrorView2
import com.ixrozo.norvano.R
import com.ixrozo.norvano.RecyclerHost
import com.ixrozo.norvano.RecyclerItemListener
import com.ixrozo.norvano.IndexPath
import com.ixrozo.norvano.SessionManager
import com.ixrozo.norvano.DialogHelper
import com.ixrozo.norvano.activity.BlockActivity
import com.ixrozo.norvano.activity.NumericInputActivity
import com.ixrozo.norvano.activity.SamplingView
import com.ixrozo.norvano.activity.LiveSearchHost
import com.ixrozo.norvano.customViews.ScrollingStateCheckingRecyclerView
import com.ixrozo.norvano.ApiClient
import com.ixrozo.norvano.AppError
import com.ixrozo.norvano.daysSince
import com.ixrozo.norvano.showFadingOverlay
import com.ixrozo.norvano.getLocalizedString
import com.ixrozo.norvano.postWithDelay
import app.data.ErrorDialogs
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale
import com.ixrozo.norvano.localizedString

/**
 * The host must implement SamplingView or onAttach throws. The fragment-manager, overlay and
 * action-bar lookups also need it to implement IBlockSummaryFragmentListener, and they yield null
 * when it does not.
 */
class BlockSummaryFragment : Fragment(), RecyclerHost, RecyclerItemListener, BooleanCallback, TagListener, LiveSearchHost, ItemSource, BlockSummaryPage {

    private lateinit var recyclerView: ScrollingStateCheckingRecyclerView
    private lateinit var errorView: BlockErrorView
    private lateinit var refreshToggle: SwipeRefreshLayout
    override var samplingView: SamplingView? = null
    /**
     * Running sum of every vertical scroll delta since the view was created; rebuilding the list
     * does not reset it.
     */
    override var scrollOffset = 0
    /**
     * Set only inside the delayed block that puts the alert cell into headerAdapter;
     * showNextYearAlert acts only while it is true.
     */
    private var nextYearAlertShown = false
    /**
     * Set when the user dismisses the alert. It lives only for this fragment instance, and from
     * then on shouldShowNextYearAlert returns false.
     */
    private var nextYearDialogShown = false
    /**
     * Set when the fragment is recreated from saved state and cleared in onResume.
     */
    private var restoring = false
    /**
     * While true, removing a tag first asks for confirmation. One confirmed removal clears it and
     * onPause sets it again.
     */
    private var confirmTagRemoval = true

    private lateinit var headerAdapter: ItemAdapter<IItem<*>>
    private lateinit var topBlankAdapter: ModelAdapter<TopBlankModel, IItem<*>>
    private lateinit var addTagAdapter: ModelAdapter<AddTagData, IItem<*>>
    private lateinit var tagsAdapter: ModelAdapter<TagModel, IItem<*>>
    private lateinit var adapter: ItemAdapter<IItem<*>>
    private lateinit var fastAdapter: FastAdapter<IItem<*>>

    private val tagSearch = FieldEditorLauncher()
    /**
     * Holds where a numeric edit was started, kept until onActivityResult. That method reads
     * section as the row position inside adapter and item as the field pair index.
     */
    private var pendingFieldIndex: IndexPath? = null

    override val recyclerViewTopY: Int
        get() = recyclerView.top

    /**
     * Always true, so every scroll forwards the offset to samplingView.onTabSelected.
     */
    override val pagingEnabled: Boolean = true

    override val recyclerViewForPaging: RecyclerView
        get() = recyclerView

    override val fragmentManagerForLiveSearch: FragmentManager?
        get() = (samplingView as? IBlockSummaryFragmentListener)?.liveSearchFragmentManager()

    /**
     * Counts the rows of all five sub-adapters together, header and tags included.
     */
    override val cellCount: Int
        get() = fastAdapter.itemCount

    override val samplingViewGroup: ViewGroup?
        get() = (samplingView as? IBlockSummaryFragmentListener)?.overlayContainer()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context !is SamplingView) {
            // Fails at attach time, so every later use of samplingView can rely on the host being
            // a SamplingView.
            throw RuntimeException("$context must implement OnBlockFragmentInteractionListener")
        }
        samplingView = context
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            restoring = true
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Only the error view's retry callback uses this reference, so that callback does not hold
        // the fragment strongly.
        val weakSelf = WeakReference(this)
        val binding = ErrorRefreshBinding.inflate(inflater, container, false)
        recyclerView = binding.recycler
        refreshToggle = binding.refreshLayout
        // Offsets are given in dp and converted to pixels when resources are available
        val startOffset = BlockActivity.getCollapsedHeightLazyValue() - App.appContext().resources.let { resources ->
            if (resources != null) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25f, resources.displayMetrics).toInt() else 25
        }
        val endOffset = BlockActivity.getCollapsedHeightLazyValue() + App.appContext().resources.let { resources ->
            if (resources != null) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15f, resources.displayMetrics).toInt() else 15
        }
        // The spinner moves from 25dp above to 15dp below the collapsed header height. With a
        // collapsed height of 200px and a density of 2, that is from 150px to 230px. If resources
        // are null, 25 and 15 are used as raw pixels.
        refreshToggle.setProgressViewOffset(true, startOffset, endOffset)

        topBlankAdapter = ModelAdapter<TopBlankModel, IItem<*>> { TopBlankItem(it) }
        addTagAdapter = ModelAdapter<AddTagData, IItem<*>> { AddTagItem(this, it) }
        tagsAdapter = ModelAdapter<TagModel, IItem<*>> { TagItem(it, this) }
        adapter = ItemAdapter()
        headerAdapter = ItemAdapter()
        // This order fixes the global positions: header rows come first, then the spacer, the
        // add-tag cell and the tags, and finally the title and summary rows.
        // refreshTagCountInternal and getGlobalPosition depend on it.
        fastAdapter = FastAdapter.with(mutableListOf(headerAdapter, topBlankAdapter, addTagAdapter, tagsAdapter, adapter))
        fastAdapter.setHasStableIds(true)
        // Wires field, alert and summary click handling before the adapter is set on the list.
        setupAdapterHooks()

        recyclerView.setAdapter(fastAdapter)
        val layoutManager = ChipsLayoutManager.newBuilder(recyclerView.context)
        with (layoutManager) {
            setChildGravity(3)
            setGravityResolver { 7 }
            setRowBreaker { false }
            setOrientation(1)
            setRowStrategy(1)
        }
        recyclerView.setLayoutManager(layoutManager.build())
        recyclerView.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
        recyclerView.isNestedScrollingEnabled = false
        recyclerView.addItemDecoration(SpacingDecoration(6, 6))
        recyclerView.setHasFixedSize(true)
        recyclerView.addOnScrollListener(object : androidx.recyclerview.widget.RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: androidx.recyclerview.widget.RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Pull-to-refresh is allowed only near the top and while not moving down. After
                // scrolling 40px down and 38px back up, the offset is 2 and dy is negative, so
                // refresh is enabled; any downward step disables it.
                scrollOffset += dy
                refreshToggle.setEnabled(scrollOffset < 5 && dy <= 0)
                if (pagingEnabled) {
                    samplingView?.onTabSelected(scrollOffset)
                }
            }
        })

        errorView = binding.errorView
        // Gives the error view the same top padding as the list, so both start at the same height.
        errorView.setPadding(0, recyclerView.paddingTop, 0, 0)
        // Retrying always forces a reload, which skips the early return for already loaded data in
        // loadDataForBlock.
        errorView.onActionButtonPressed = { weakSelf.get()?.loadDataForBlock(true) }
        // Starts with no error shown; showLoadErrorInternal sets it after a load finishes.
        errorView.error = null

        // The tag search allows one pick, closes itself after it, and returns results to this
        // fragment as its listener.
        tagSearch.setMultiSelect(false)
        tagSearch.setListener(this)
        tagSearch.setAutoDismiss(true)

        binding.headerContainer.setVisibility(View.GONE)
        binding.button.setVisibility(View.GONE)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        refreshToggle.setOnRefreshListener { loadDataForBlock(true) }
        refreshToggle.setColorSchemeResources(R.color.colorAccent)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Handles only the numeric editor started from onFieldPairSelected, which uses request
        // code 9876. Result code 100 with data carries the entered value under numericInputValue.
        if (resultCode == 100 && data != null && requestCode == 9876) {
            val indexPath = pendingFieldIndex
            indexPath ?: return
            val itemIndex = indexPath.section
            // Rows in adapter alternate between title and summary, so position 2k+1 is summary k.
            // For example, position 3 gives 3 / 2 = 1, the second summary.
            val listIndex = indexPath.section / 2
            val summary = summaries()?.getOrNull(listIndex) ?: return
            val field = summary.fieldPairs.getOrNull(indexPath.item) ?: return
            val value = data.getStringExtra("numericInputValue") ?: return
            // The local field changes only after the server accepts the value. The view holder is
            // found by turning the adapter-local position into a global one, and if that row is
            // not laid out, nothing is rebound.
            submitUpdate(field, value) {
                field.updateValue(value)
                val holder = recyclerView.findViewHolderForLayoutPosition(adapter.getGlobalPosition(itemIndex)) as? VintageSummary.SummaryViewHolder ?: return@submitUpdate
                holder.getFieldAt(indexPath.item)?.bindField(field)
            }
            // Cleared as soon as the update is sent, before the server answers; the success lambda
            // uses the captured indexPath instead.
            pendingFieldIndex = null
        }
    }

    override fun onResume() {
        super.onResume()
        // Checked on every resume, because whether the alert is due depends on today's date.
        updateNextYearAlertCellVisibility()
        restoring = false
        // Before the first load, summaries() is null and nothing is rebuilt.
        if (summaries() != null) {
            refreshAdapter()
        }
    }

    override fun onPause() {
        super.onPause()
        // Each new visit asks again before its first tag removal.
        confirmTagRemoval = true
    }

    override fun onDetach() {
        super.onDetach()
        // Methods that need the block return early from here on, since samplingView is their only
        // route to it.
        samplingView = null
    }

    override fun loadDataForBlock(force: Boolean) {
        recyclerView.visibility = View.VISIBLE
        // Without a loaded block id, nothing is requested.
        val uid = samplingView?.sampling?.blockId ?: return
        val weakSelf = WeakReference(this)
        // The callback runs the same steps on success and failure. It copies whatever arrived into
        // the host's block, rebuilds the rows, and leaves the choice of error display to
        // showLoadErrorInternal.
        val request = ApiClient.getBlockTab(uid) { block, error ->
            val fragment = weakSelf.get() ?: return@getBlockTab
            val activity = fragment.activity ?: return@getBlockTab
            if (activity.isFinishing) return@getBlockTab
            fragment.refreshToggle.setRefreshing(false)
            fragment.samplingView?.sampling?.copySummaryDataAndTagsFrom(block)
            fragment.samplingView?.hideProgress()
            fragment.refreshAdapter()
            fragment.updateNextYearAlertCellVisibility()
            fragment.showLoadErrorInternal(error)
        }
        // When summaries exist, are not empty and force is false, only the spinner is stopped and
        // no overlay is shown for the request. An empty list or force set to true reaches the
        // overlay call.
        if (summaries() != null) {
            val list = summaries()
            if ((list == null || list.isNotEmpty()) && !force) {
                refreshToggle.setRefreshing(false)
                return
            }
        }
        (context as Activity).showFadingOverlay(request)
    }

    override fun onLiveSearchResult(result: SimpleSearchResult?) {
        val activity = getActivity() ?: return
        val block = samplingView?.sampling ?: return
        if (result == null) return
        // Duplicates are found case-insensitively by upper-casing both sides in the default
        // locale.
        val tagNames = tagsList().map { it.name }.map { it.uppercase(Locale.getDefault()) }
        if (tagNames.contains(result.name.uppercase(Locale.getDefault()))) {
            val message = getLocalizedString(R.string.duplicate_tag_message, result.name)
            DialogHelper.alertDialog(activity, localizedString(R.string.duplicate_tag_title), message, onDismiss = {}).show()
            return
        }
        // The third argument is the block's canEditTags flag.
        val item = TagModel(result.id, result.name, isNextYearSampling())
        val weakSelf = WeakReference(this)
        activity.showFadingOverlay(ApiClient.addTags(block.blockId, TagModel.TagKind.Block, listOf(item)) { response, error ->
            val fragment = weakSelf.get() ?: return@addTags
            val fragmentActivity = fragment.activity ?: return@addTags
            if (fragmentActivity.isFinishing) return@addTags
            // The server's returned tags are searched by name, ignoring case, to learn the new id.
            // If none matches, the call is treated as failed even when error is null.
            val created = response?.tags?.firstOrNull { it.name.compareTo(item.name, ignoreCase = true) == 0 }
            if (error == null && created != null) {
                item.id = created.id
                fragment.tagSearch.dismiss()
                // The list is changed only after postWithDelay(0.3f), not in the same pass as the
                // dismissal.
                fragmentActivity.postWithDelay(0.3f) {
                    // Adding to tagsList() changes the host block's own list, so later rebuilds
                    // keep the tag. refreshTagCountInternal then needs the add-tag cell to exist.
                    fragment.tagsList().add(item)
                    fragment.tagsAdapter.add(item)
                    fragment.refreshTagCountInternal()
                }
                return@addTags
            }
            // Reached on an error or when no matching tag came back; in the second case error may
            // be null.
            fragment.context?.let { ErrorDialogs.show(it, error) }
        })
    }

    override fun onRemoveTag(tagModel: TagModel) {
        if (confirmTagRemoval) {
            val confirmMessage = getLocalizedString(R.string.tag_remove_template, tagModel.name)
            DialogHelper.confirmDialog(requireContext(), localizedString(R.string.tag_remove_title), localizedString(R.string.action_remove), localizedString(R.string.action_cancel), confirmMessage, true, {
                // Cleared before removing, so further removals during this visit skip the dialog.
                confirmTagRemoval = false
                removeTag(tagModel)
            }, {}).show()
        } else {
            removeTag(tagModel)
        }
    }

    override fun onFieldChanged(field: FieldModel, isTextual: Boolean) {
        // No-op
    }

    private fun showNextYearAlert() {
        // Acts only while the alert cell is showing.
        if (!nextYearAlertShown) return
        nextYearDialogShown = true
        // The stored dismiss date keeps the alert hidden beyond this fragment until the window
        // passes. With nextYearDialogShown set, the following visibility update removes the cell.
        YearAlertPrefs.setNextYearAlertDismissDate(Date())
        updateNextYearAlertCellVisibility()
        context?.let { ctx ->
            DialogHelper.infoDialog(ctx, localizedString(R.string.block_alert_dismissed_title), localizedString(R.string.block_alert_dismissed_msg)).show()
        }
    }

    /**
     * Shows or hides the alert cell. Showing waits for postWithDelay(1f) and hiding for
     * postWithDelay(0f), and nextYearAlertShown changes only inside those delayed blocks.
     */
    fun updateNextYearAlertCellVisibility() {
        if (shouldShowNextYearAlert() && !nextYearAlertShown) {
            context?.let { ctx ->
                ctx.postWithDelay(1f) {
                    nextYearAlertShown = true
                    // The message names the block's next year when it has one; otherwise the
                    // fallback text is used.
                    val message = samplingView?.sampling?.nextYear?.let { getLocalizedString(R.string.block_alert_message_template, it) }
                        ?: localizedString(R.string.block_alert_message_fallback)
                    // set replaces the header content, so the header holds at most this one alert
                    // row.
                    headerAdapter.set(listOf<IItem<*>>(BlockAlertActionView(message)))
                    fastAdapter.notifyAdapterDataSetChanged()
                }
            }
        }
        if (!shouldShowNextYearAlert() && nextYearAlertShown) {
            context?.let { ctx ->
                ctx.postWithDelay(0f) {
                    nextYearAlertShown = false
                    // Clears and notifies only if a row is actually there.
                    if (headerAdapter.adapterItemCount > 0) {
                        headerAdapter.clear()
                        fastAdapter.notifyAdapterDataSetChanged()
                    }
                }
            }
        }
    }

    private fun shouldShowNextYearAlert(): Boolean {
        val block = samplingView?.sampling ?: return false
        if (block.canStartSamplingForNextYear && !nextYearDialogShown) {
            // For example, a dismissal 27 days ago gives false and one 28 days ago gives true.
            // With no stored date, the alert shows.
            val dismissedAt = YearAlertPrefs.getNextYearAlertDismissDate()
            // The alert comes back four weeks after it was dismissed
            return dismissedAt == null || dismissedAt.daysSince() >= 28
        }
        return false
    }

    /**
     * Whether tags are shown at all depends on the session, not on the block.
     */
    private fun isNextYearEligible(): Boolean = SessionManager.hasBlockTags()

    /**
     * Returns the block's canEditTags flag. It decides whether the add-tag cell appears and is
     * passed into each new TagModel.
     */
    private fun isNextYearSampling(): Boolean {
        return samplingView?.sampling?.canEditTags == true
    }

    private fun showLoadErrorInternal(error: AppError?) {
        // The error view is used only when adapter has no summary rows. With rows present, a
        // failed refresh leaves the old rows visible and clears any error shown.
        if (adapter.adapterItemCount == 0) {
            recyclerView.setVisibility(View.INVISIBLE)
            // No error and no rows gives the NoData state.
            errorView.error = error?.let { ErrorView2.ErrorState.Failure(it) } ?: ErrorView2.ErrorState.NoData()
        } else {
            recyclerView.setVisibility(View.VISIBLE)
            errorView.error = null
        }
    }

    private fun refreshAdapter() {
        // The tag adapters are rebuilt first, so their row counts are settled before the notify
        // below.
        refreshTagListsInternal()
        adapter.clear()
        // With no summaries, adapter stays empty; the tag adapters have already been rebuilt.
        val summaries = summaries() ?: return
        for (model in summaries) {
            // Each summary adds two rows, a BigTitleHeader and the summary itself, and the
            // division by 2 in onActivityResult and onFieldPairSelected relies on this pairing.
            // Estimated vintages get the next-year title; others get none.
            val title = if (model.estimate) getLocalizedString(R.string.tag_next_year) else null
            adapter.add(BigTitleHeader(model.vintage, title))
            adapter.add(model)
        }
        // Layout is suppressed across the full data-set notify and released after
        // postWithDelay(0.01f).
        recyclerView.suppressLayout(true)
        fastAdapter.notifyAdapterDataSetChanged()
        context?.let { ctx ->
            ctx.postWithDelay(0.01f) {
                recyclerView.suppressLayout(false)
            }
        }
    }

    private fun refreshTagListsInternal() {
        // Without session eligibility, the tag adapters are left as they are, not cleared.
        if (!isNextYearEligible()) return
        addTagAdapter.clear()
        tagsAdapter.clear()
        topBlankAdapter.clear()
        val blockTags = samplingView?.sampling?.tags ?: ArrayList()
        // Editable blocks get the spacer and the add-tag cell even with no tags. Read-only blocks
        // get only the spacer, and only if tags exist, so a read-only block with 0 tags has no tag
        // rows at all.
        if (isNextYearSampling()) {
            topBlankAdapter.add(TopBlankModel())
            addTagAdapter.add(AddTagData(blockTags.size))
        } else if (blockTags.isNotEmpty()) {
            topBlankAdapter.add(TopBlankModel())
        }
        // Always set, whether or not the list is empty, after the optional spacer and add-tag
        // cell.
        tagsAdapter.set(blockTags)
    }

    private fun removeTag(tag: TagModel) {
        val block = samplingView?.sampling ?: return
        val activity = activity ?: return
        val weakSelf = WeakReference(this)
        // The chip is removed locally only after the server confirms; on error it stays and a
        // dialog is shown.
        activity.showFadingOverlay(ApiClient.removeTags(block.blockId, TagModel.TagKind.Block, listOf(tag)) { _, error ->
            val fragment = weakSelf.get() ?: return@removeTags
            val fragmentActivity = fragment.activity ?: return@removeTags
            if (fragmentActivity.isFinishing) return@removeTags
            if (error != null) {
                ErrorDialogs.show(fragmentActivity, error)
                return@removeTags
            }
            fragment.removeTagFromList(tag)
        })
    }

    private fun removeTagFromList(tag: TagModel) {
        val count = fastAdapter.itemCount
        // The search runs over global positions of the whole FastAdapter and matches TagItems by
        // id. The same global position is then passed to tagsAdapter.remove.
        val index = (0 until count).find { position ->
            val item = fastAdapter.getItem(position)
            item is TagItem && item.model.id == tag.id
        } ?: -1
        if (index != -1) {
            tagsList().remove(tag)
            tagsAdapter.remove(index)
            refreshTagCountInternal()
        }
    }

    private fun refreshTagCountInternal() {
        // Precondition: the add-tag cell must exist, and refreshTagListsInternal adds it only for
        // blocks that allow tag editing. Without it, index 0 is missing and this throws.
        val addTagData = (addTagAdapter.adapterItems[0] as AddTagItem).model
        addTagData.count = tagsList().size
        // The add-tag cell is the first row after the header and spacer rows. With the alert
        // showing and the spacer present, its global position is 1 + 1 = 2.
        val totalItems = headerAdapter.adapterItemCount + topBlankAdapter.adapterItemCount
        fastAdapter.notifyAdapterItemChanged(totalItems)
    }

    private fun setupAdapterHooks() {
        // The first three hooks bind the left, middle and right field views of a summary row and
        // map them to pair indices 0, 1 and 2.
        fastAdapter.addEventHook(object : ClickEventHook<IItem<*>>() {
            override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                if (viewHolder is VintageSummary.SummaryViewHolder) {
                    return viewHolder.leftField
                }
                return null
            }

            override fun onClick(v: View, position: Int, fastAdapter: FastAdapter<IItem<*>>, item: IItem<*>) {
                if (item !is VintageSummary) return
                val field = item.fieldPairs.getOrNull(0) ?: return
                val fieldView = v as? BlockFieldPairView ?: return
                if (!fieldView.canSelect) return
                // getAdapterPosition gives the row's position inside adapter only, which
                // onFieldPairSelected halves to find the summary.
                onFieldPairSelected(field, fieldView, adapter.getAdapterPosition(item), 0)
            }
        })
        fastAdapter.addEventHook(object : ClickEventHook<IItem<*>>() {
            override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                if (viewHolder is VintageSummary.SummaryViewHolder) {
                    return viewHolder.middleField
                }
                return null
            }

            override fun onClick(v: View, position: Int, fastAdapter: FastAdapter<IItem<*>>, item: IItem<*>) {
                if (item !is VintageSummary) return
                val field = item.fieldPairs.getOrNull(1) ?: return
                val fieldView = v as? BlockFieldPairView ?: return
                if (!fieldView.canSelect) return
                onFieldPairSelected(field, fieldView, adapter.getAdapterPosition(item), 1)
            }
        })
        fastAdapter.addEventHook(object : ClickEventHook<IItem<*>>() {
            override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                if (viewHolder is VintageSummary.SummaryViewHolder) {
                    return viewHolder.rightField
                }
                return null
            }

            override fun onClick(v: View, position: Int, fastAdapter: FastAdapter<IItem<*>>, item: IItem<*>) {
                if (item !is VintageSummary) return
                val field = item.fieldPairs.getOrNull(2) ?: return
                val fieldView = v as? BlockFieldPairView ?: return
                if (!fieldView.canSelect) return
                onFieldPairSelected(field, fieldView, adapter.getAdapterPosition(item), 2)
            }
        })
        // The alert row has two targets: the image button dismisses the alert, and the other
        // button asks the host to start next-year sampling.
        fastAdapter.addEventHook(object : ClickEventHook<IItem<*>>() {
            override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                if (viewHolder is BlockAlertActionView.ViewHolder) {
                    return viewHolder.binding.imageButton
                }
                return null
            }

            override fun onClick(v: View, position: Int, fastAdapter: FastAdapter<IItem<*>>, item: IItem<*>) {
                if (item !is BlockAlertActionView) return
                showNextYearAlert()
            }
        })
        fastAdapter.addEventHook(object : ClickEventHook<IItem<*>>() {
            override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                if (viewHolder is BlockAlertActionView.ViewHolder) {
                    return viewHolder.binding.button
                }
                return null
            }

            override fun onClick(v: View, position: Int, fastAdapter: FastAdapter<IItem<*>>, item: IItem<*>) {
                if (item !is BlockAlertActionView) return
                samplingView?.requestStartSamplingForNextYear(null)
            }
        })
        val weakSelf = WeakReference(this)
        fastAdapter.addEventHook(object : ClickEventHook<IItem<*>>() {
            override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                // Used only to attach the field event callback to each summary holder
                if (viewHolder is VintageSummary.SummaryViewHolder) {
                    // Each bind replaces the holder's listener. The lambda reaches the host
                    // through a weak reference, so the holder does not hold the fragment strongly.
                    viewHolder.setOnItemClickListener { metric ->
                        weakSelf.get()?.samplingView?.setSummary(metric)
                    }
                }
                // Returning null binds no click view for this hook.
                return null
            }

            override fun onClick(v: View, position: Int, fastAdapter: FastAdapter<IItem<*>>, item: IItem<*>) {
            }
        })
    }

    private fun onFieldPairSelected(field: FieldModel, fieldView: BlockFieldPairView, itemIndex: Int, pairIndex: Int) {
        // The same halving as in onActivityResult: adapter position 5 is summary 2.
        val summaryIndex = itemIndex / 2
        val uid = samplingView?.sampling?.blockId ?: return
        // Editable fields open an editor, and editable types other than date and number do
        // nothing. Non-editable fields can only trigger a reload, and only when requiresReload is
        // set.
        if (field.canEdit) {
            val summary = summaries()?.getOrNull(summaryIndex) ?: return
            when (field.fieldType) {
                // The date is sent as epoch milliseconds in text form. The local value changes
                // only after success, and then the Bookings tab is marked for refresh.
                FieldType.DatePicker -> showDatePicker(field.dateValue, summary.vintage) { _, date ->
                    if (date == null) return@showDatePicker
                    submitUpdate(field, date.time.toString()) {
                        field.dateValue = date
                        samplingView?.setNeedsRefresh(listOf(BlockActivity.Tab.Bookings), true)
                        fieldView.bindField(field)
                    }
                }
                FieldType.Number -> {
                    val context = context ?: return
                    // When formattedValue equals that one-character literal, the editor opens with
                    // an empty value.
                    val value = if (field.formattedValue == "\u2013") "" else field.formattedValue
                    val input = InputField(value, field.fieldName, false, false, false, true)
                    val intent = NumericInputActivity.createManualIntent(context, input)
                    // Remembered so onActivityResult can find the summary and field again. The
                    // pair index goes in first and the row position second.
                    pendingFieldIndex = IndexPath(pairIndex, itemIndex)
                    startActivityForResult(intent, 9876)
                }
                else -> {}
            }
            return
        }
        if (field.requiresReload) {
            // A reload fetches the whole block tab but rebinds only the tapped field.
            val weakSelf = WeakReference(this)
            (context as Activity).showFadingOverlay(ApiClient.getBlockTab(uid) { block, error ->
                val fragment = weakSelf.get() ?: return@getBlockTab
                val activity = fragment.activity ?: return@getBlockTab
                if (activity.isFinishing) return@getBlockTab
                fragment.refreshToggle.setRefreshing(false)
                fragment.samplingView?.sampling?.copySummaryDataAndTagsFrom(block)
                // copySummaryDataAndTagsFrom runs before this check, so it receives null when the
                // reload fails.
                if (block == null) {
                    BlockActivity.showErrorAlert(activity, error)
                    return@getBlockTab
                }
                val current = fragment.samplingView?.sampling?.summaryData?.getOrNull(summaryIndex) ?: return@getBlockTab
                val loaded = block.summaryData.getOrNull(summaryIndex) ?: return@getBlockTab
                // Pairs are replaced only if the same index still holds the same vintage. The view
                // is then rebound with the field whose fieldUniqueName matches the tapped one.
                if (current.vintage == loaded.vintage) {
                    current.fieldPairs = loaded.fieldPairs
                    val updatedField = loaded.fieldPairs.firstOrNull { it.fieldUniqueName == field.fieldUniqueName } ?: return@getBlockTab
                    fieldView.bindField(updatedField)
                }
            })
        }
    }

    /**
     * The callback gets true and the date for a pick, and false and null when the picker was not
     * shown as the listener fired. The starting date is the given date, or today when it is null.
     */
    private fun showDatePicker(date: Date?, year: String?, callback: ((Boolean, Date?) -> Unit)?) {
        val context = context ?: return
        val calendar = Calendar.getInstance()
        if (date != null) {
            calendar.time = date
        }
        val dialog = DatePickerDialog(context, DatePickerDialog.OnDateSetListener { picker, selectedYear, month, dayOfMonth ->
            // The listener also fires when the dialog is dismissed without a choice
            if (!picker.isShown) {
                callback?.invoke(false, null)
            } else {
                val selected = Calendar.getInstance()
                // Only year, month and day are set; the time of day stays as it was when selected
                // was created.
                selected.set(selectedYear, month, dayOfMonth)
                callback?.invoke(true, selected.time)
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
        if (year != null) {
            val vintage = year.toIntOrNull()
            if (vintage != null) {
                // Limit the picker to the vintage year
                val bounds = Calendar.getInstance()
                // For example, "2019" gives 1 January 2019 to 31 December 2019, both at the
                // current time of day. A year that is not a number sets no bounds.
                bounds.set(vintage, 0, 1)
                val minDate = bounds.time
                bounds.add(Calendar.YEAR, 1)
                bounds.add(Calendar.DAY_OF_YEAR, -1)
                val maxDate = bounds.time
                dialog.datePicker.minDate = minDate.time
                dialog.datePicker.maxDate = maxDate.time
            }
        }
        dialog.show()
    }

    private fun submitUpdate(field: FieldModel, value: String, onSuccess: () -> Unit) {
        // Nothing is sent without a loaded block. The request is started only when the context is
        // an Activity, since it is started inside the overlay call.
        val block = samplingView?.sampling ?: return
        val update = FieldInput(field)
        update.value = value
        val weakSelf = WeakReference(this)
        val activity = context as? Activity
        if (activity != null) {
            activity.showFadingOverlay(update.start(block) { _, error ->
                val fragment = weakSelf.get() ?: return@start
                if (error != null) {
                    val fragmentContext = fragment.context ?: return@start
                    // Errors of any other type reach showErrorAlert as null.
                    BlockActivity.showErrorAlert(fragmentContext, error as? AppError)
                    return@start
                }
                onSuccess()
            })
        }
    }

    private fun actionBarInternal(): ActionBar? {
        return (samplingView as? IBlockSummaryFragmentListener)?.supportActionBar()
    }

    private fun summaries(): List<VintageSummary>? {
        return samplingView?.sampling?.summaryData
    }

    private fun tagsList(): MutableList<TagModel> {
        // With no block, a new empty list is returned, so additions to it are not kept anywhere.
        return samplingView?.sampling?.tags ?: ArrayList()
    }

    /**
     * Returns whatever tagSearch.dismiss reports.
     */
    fun dismissLiveSearch(): Boolean = tagSearch.dismiss()

    override fun styleActionBar() {
        // hideSearch calls this too, so closing the tag search undoes the colour set by
        // showLiveSearch.
        actionBarInternal()?.setBackgroundDrawable(ColorResolver.colorDrawable(R.color.colorPrimary))
        actionBarInternal()?.setTitle("")
    }

    override fun onAddTagClicked() {
        showLiveSearch()
    }

    /** The tag search has closed: the bar takes the block's colour again. */
    override fun hideSearch() = styleActionBar()

    private fun showLiveSearch() {
        // The search's title, back arrow and Save are drawn for a light bar, as on the other screens.
        actionBarInternal()?.setBackgroundDrawable(ColorResolver.colorDrawable(R.color.toolbar_background))
        // Passes a LiveSearch field carrying ItemTag.Creatable and the name "Tag"; picks come back
        // to this fragment as the launcher's listener.
        tagSearch.show(this, FieldModel(FieldType.LiveSearch, localizedString(R.string.tag_prompt), listOf(ItemTag.Creatable), "Tag"), null, null, null)
    }

    companion object {
        /**
         * Takes no arguments; all data comes from the host activity after attach.
         */
        fun newInstance(): BlockSummaryFragment = BlockSummaryFragment()
    }
}
