/*
 * Shows the vessels with their selected additives and tracks which vessels the user has confirmed,
 * by tapping a row checkbox, tapping the header row or scanning a barcode. setData copies the
 * vessels, and reloadFields builds the rows: a TankSelectionItem header at adapter position 0,
 * then one expandable row per vessel with its additives as sub-items. The header's FormFieldItem
 * keeps a counter of checked vessels in position, with maxCount as the total. Selection changes
 * flip each vessel's flagged field, adjust that counter and redraw the rows, and isValid compares
 * the counter with maxCount.
 */
package com.ixrozo.norvano.fragments.additionOperationFragments

import additives.VesselWithAdditives
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixrozo.norvano.App
import com.ixrozo.norvano.BarcodeNameResolver
import com.ixrozo.norvano.DialogHelper
import com.ixrozo.norvano.Navigator
import com.ixrozo.norvano.R
import com.ixrozo.norvano.activity.AdditionActivity
import com.ixrozo.norvano.disableItemAnimator
import com.ixrozo.norvano.enableDefaultItemAnimator
import com.ixrozo.norvano.fragments.IOperationValidator
import com.ixrozo.norvano.fragments.common.BaseProcessFragment
import com.ixrozo.norvano.getHtmlString
import com.ixrozo.norvano.getStringRes
import com.ixrozo.norvano.postWithDelay
import app.form.ExpandableFormItem
import additives.SelectedAdditive
import app.items.NamedValueItem
import app.main.OperationActivity
import com.mikepenz.fastadapter.ISubItem
import app.items.TankSelectionItem
import app.main.FieldOperationValidator
import app.model2.FormFieldItem
import app.tabs.MapFragmentPagerAdapter
import app.ui.BarcodeUtils
import com.mikepenz.fastadapter.GenericItem
import com.mikepenz.fastadapter.GenericFastAdapter
import com.mikepenz.fastadapter.expandable.ExpandableExtension
import com.mikepenz.fastadapter.listeners.ClickEventHook
import com.ixrozo.norvano.getLocalizedString

class AdditionConfirmationSummaryFragment : BaseProcessFragment(),
    Navigator,
    IOperationValidator, MapFragmentPagerAdapter.PageListener {

    /**
     * Holds the current vessels in display order; vessel i is shown at adapter position i + 1
     * because position 0 is the header.
     */
    val vessels = mutableListOf<VesselWithAdditives>()

    /**
     * Assigned only by setData, which must run before reloadFields because reading an unassigned
     * lateinit property throws.
     */
    lateinit var title: FormFieldItem

    /**
     * Resolved on first access to the first extension registered on fastAdapter, or null when
     * there is none.
     */
    private val extension by lazy {
        fastAdapter.extensions.firstOrNull()
    }

    companion object {
        /**
         * The page index is stored under "PAGE_INDEX" so that getErrorCount can read it back
         * later.
         */
        fun newInstance(pageIndex: Int) =
            AdditionConfirmationSummaryFragment().apply {
                arguments = Bundle().apply { putInt("PAGE_INDEX", pageIndex) }
            }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // When the first extension is an ExpandableExtension, only one vessel row can be expanded
        // at a time.
        if (extension != null) {
            (extension as? ExpandableExtension<GenericItem>)?.isOnlyOneExpandedItem = true
        }
        return view
    }

    fun clearVessels() {
        vessels.clear()
        modelAdapter.clear()
    }

    fun setData(newVessels: List<VesselWithAdditives>) {
        // An equal list, compared element by element, leaves the current flags, counter and
        // expansion untouched.
        if (!hasChanged(newVessels)) return
        vessels.clear()
        vessels.addAll(newVessels)

        // The counter starts at 0 checked vessels, with maxCount set to the new vessel count.
        title = FormFieldItem(icon = null, position = 0, maxCount = vessels.size, title = getLocalizedString(R.string.please_select_vessels))

        recyclerView.disableItemAnimator()
        reloadFields()

        // The item animator stays off while the rows are rebuilt and is turned back on after the
        // delay. The view holder at layout position 1, the first vessel row, then gets a simulated
        // tap.
        context?.postWithDelay(0.1f) {
            recyclerView.enableDefaultItemAnimator()
            (recyclerView.findViewHolderForLayoutPosition(1) as? ExpandableFormItem.ExpandableItemViewHolder)?.itemView?.callOnClick()
        }
    }

    override fun setupRecyclerView(view: View?, savedInstanceState: Bundle?) {
        super.setupRecyclerView(view, savedInstanceState)
        // 70dp of extra bottom padding, or 70px when no resources are available
        val padding = App.compositionRoot.resources?.let {
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70f, it.displayMetrics).toInt()
        } ?: 70

        recyclerView.setPadding(
            recyclerView.paddingLeft,
            recyclerView.paddingTop,
            recyclerView.paddingRight,
            recyclerView.paddingBottom + padding
        )
    }

    override fun setupAdapterHooks() {
        super.setupAdapterHooks()
        // A tap on the header toggles all selections. A tap on a vessel row rotates its arrow to
        // match isExpanded and, once the row is expanded, scrolls to position + 1 so its first
        // additive comes into view. Returning true marks the click as handled.
        fastAdapter.onClickListener = { view, _, item, position ->
            when (item) {
                is TankSelectionItem -> toggleAllSelection()
                is ExpandableFormItem -> {
                    (view?.let { recyclerView.findContainingViewHolder(it) } as? ExpandableFormItem.ExpandableItemViewHolder)?.rotateArrow(item.isExpanded, animated = true)
                    if (item.isExpanded) {
                        recyclerView.smoothScrollToPosition(position+1)
                    }
                }
            }
            true
        }

        // Binds only to the checkbox of vessel rows, so a checkbox tap runs onVesselItemChecked as
        // a manual check, not a scan.
        fastAdapter.addEventHook(object : ClickEventHook<GenericItem>() {
            override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                if (viewHolder is ExpandableFormItem.ExpandableItemViewHolder) {
                    return viewHolder.binding.checkBox
                }
                return null
            }

            override fun onClick(v: View, position: Int, fastAdapter: GenericFastAdapter, item: GenericItem) {
                if (item is ExpandableFormItem) {
                    onVesselItemChecked(position)
                }
            }
        })
    }

    override fun reloadFields() {
        modelAdapter.clear()
        modelAdapter.add(TankSelectionItem(title, true))
        vessels.forEachIndexed { index, item ->
            modelAdapter.add(
                ExpandableFormItem(item).also { row ->
                    row.identifier = -index.toLong()
                    // Each selected additive becomes one NamedValueItem sub-item.
                    row.subItems = item.selectedAdditives.map<SelectedAdditive, ISubItem<*>> { NamedValueItem(it) }.toMutableList()
                }
            )
        }
    }

    override fun onPageSelected() {
        // The fragment is registered with App only while its page is selected.
        App.addListener(this)
    }

    override fun onPageDeselected() {
        App.removeListener(this)
    }

    /**
     * Returns the page index passed to newInstance, for example 2 for newInstance(2), or -1 when
     * there are no arguments.
     */
    override fun getErrorCount(): Int = arguments?.getInt("PAGE_INDEX") ?: -1

    override fun resetValidation() {
        // Does nothing unless the listener is a FieldOperationValidator. Confirming selects every
        // vessel and, after a 0.2 delay, finishes loading on an AdditionActivity. Denying or
        // dismissing sends the step selection back to this page's index.
        val validator = listener as? FieldOperationValidator ?: return
        activity?.let { ctx ->
            DialogHelper.confirmDenySheet(
                context = ctx,
                title = getStringRes(R.string.warning),
                prompt = getLocalizedString(R.string.warning),
                confirm = getLocalizedString(R.string.yes),
                deny = getLocalizedString(R.string.no),
                isPattern = true,
                confirmAction = {
                    selectAllVessels()
                    ctx.postWithDelay(0.2f) {
                        (listener as? AdditionActivity)?.finishLoading()
                    }
                },
                onDismiss = {
                    (validator as? OperationActivity<*>)?.onStepSelected(((this as? IOperationValidator) ?: return@confirmDenySheet).getErrorCount())
                },
                denyAction = {
                    (validator as? OperationActivity<*>)?.onStepSelected(((this as? IOperationValidator) ?: return@confirmDenySheet).getErrorCount())
                }
            ).show()
        }
    }

    override fun isValid(): Boolean {
        // True only when the header counter equals maxCount, for example 3 of 3 vessels. It is
        // false when position 0 is not the header.
        return allVesselsSelected()
    }

    /**
     * A manual tap flips the vessel and adjusts the counter. A scan of an unchecked vessel checks
     * it the same way and then scrolls to it. A scan of a vessel that is already checked never
     * unchecks it: the code scrolls there and shows the remove-vessel info dialog instead.
     */
    private fun onVesselItemChecked(position: Int, fromSearch: Boolean = false) {
        val item = fastAdapter.getItem(position)
        val title = modelAdapter.getAdapterItem(0) as? TankSelectionItem ?: return

        if (item is ExpandableFormItem) {
            val wasChecked = (item.model as VesselWithAdditives).flagged
            if (fromSearch && wasChecked) {
                val isExpanded = item.isExpanded
                // For an expanded row at position 3 with 2 additives, the target is 2 + 3 - 1 = 4.
                val targetPos = if (isExpanded) item.subItems.size + position - 1 else position
                // The dialog waits 0.4 when the row is collapsed, because clickItemIfChecked first
                // taps the row to expand it, and 0.05 when the row is already open.
                val delay = if (isExpanded) 0.05f else 0.4f
                onScrollingToPosition(targetPos) {
                    clickItemIfChecked(position, (item.model as VesselWithAdditives).flagged, isExpanded)
                    context?.postWithDelay(delay) {
                        DialogHelper.infoDialog(requireContext(), getLocalizedString(R.string.remove_vessel_info_title),
                            (item.model as VesselWithAdditives).let { getHtmlString(R.string.remove_vessel_info_message, it.vessel.name) }

                        ).show()
                    }
                }
            } else {
                (item.model as VesselWithAdditives).flagged = !wasChecked
                (title.model as FormFieldItem).also {
                    // Unchecking lowers the counter by one. Checking raises it and also enables
                    // validation on the listener.
                    if (wasChecked) it.position -= 1
                    else {
                        it.position = it.position + 1
                        (listener as? FieldOperationValidator)?.setValidationEnabled(true)
                    }
                }

                // Redraws the header so it shows the new count.
                fastAdapter.notifyAdapterItemChanged(0)
                if (fromSearch) {
                    if (!wasChecked) {
                        // On a scan, the row itself is redrawn so its checkbox appears checked.
                        fastAdapter.notifyAdapterItemChanged(position)
                    }
                    onScrollingToPosition(position) {
                        clickItemIfChecked(position, (item.model as VesselWithAdditives).flagged, item.isExpanded)
                    }
                } else {
                    clickItemIfChecked(position, (item.model as VesselWithAdditives).flagged, item.isExpanded)
                }
            }
        }
    }

    private fun hasChanged(newVessels: List<VesselWithAdditives>): Boolean {
        // The order of the vessels matters, so the same vessels in a new order count as a change.
        if (newVessels.size != vessels.size) return true

        newVessels.forEachIndexed { index, vesselWithActions ->
            if (vesselWithActions != vessels[index]) return true
        }
        return false
    }

    private fun clickItemIfChecked(position: Int, isChecked: Boolean, isExpanded: Boolean) {
        // Only a checked, collapsed row is tapped, which expands it. The call does nothing when
        // that position has no laid-out view holder.
        if (isChecked && !isExpanded) {
            (recyclerView.findViewHolderForLayoutPosition(position) as? ExpandableFormItem.ExpandableItemViewHolder)?.itemView?.callOnClick()
        }
    }

    private fun allVesselsSelected(): Boolean {
        val item = fastAdapter.getItem(0)
        if (item is TankSelectionItem) {
            val fieldsItem = item.model as FormFieldItem
            return fieldsItem.maxCount == fieldsItem.position
        }
        return false
    }

    private fun toggleAllSelection() {
        val titleModel = (modelAdapter.getAdapterItem(0) as? TankSelectionItem)?.model as FormFieldItem? ?: return
        // Example: with 3 vessels and a counter of 2, all three are selected. A second tap finds 3
        // == 3 and clears them all.
        if (titleModel.position == vessels.size) {
            titleModel.position = 0
            clearVesselSelection()
        } else {
            selectAllVessels()
        }
    }

    fun selectAllVessels() {
        // Sets the counter to the vessel count, flags every vessel and redraws all rows. The
        // listener's onStepInputChanged runs even when there is no header.
        val titleModel = (modelAdapter.getAdapterItem(0) as? TankSelectionItem)?.model as FormFieldItem?
        if (titleModel != null) {
            titleModel.position = vessels.size
            vessels.forEach {
                it.flagged = true
            }
            fastAdapter.notifyAdapterItemRangeChanged(0, modelAdapter.adapterItemCount)
        }
        (listener as? FieldOperationValidator)?.onStepInputChanged()
    }

    private fun clearVesselSelection() {
        // Unflags every vessel, resets the counter to 0 and redraws every row. Unlike
        // selectAllVessels, it does not notify the listener.
        vessels.forEach { it.flagged = false }
        ((modelAdapter.getAdapterItem(0) as? TankSelectionItem)?.model as FormFieldItem?)?.also { it.position = 0 }
        fastAdapter.notifyAdapterItemRangeChanged(0, modelAdapter.adapterItemCount)
    }

    override fun register(newBarcode: String, barcodeNameResolver: BarcodeNameResolver?) {
        val extractedBarcode = BarcodeUtils.trimA00(newBarcode)
        // iterationCount is 2 when the scan has the A00 prefix and trimA00 leaves a non-empty
        // value, and 1 otherwise.
        val iterationCount =
            (if (BarcodeUtils.hasA00Prefix(newBarcode) && extractedBarcode.isNotEmpty()) 1 else 0) + 1

        // The range is inclusive, so the passes run i = 0 through iterationCount, which means 3
        // passes or 2.
        for (i in 0..iterationCount) {
            val allItems = modelAdapter.adapterItems

            allItems.forEachIndexed { index, item ->
                if (item !is ExpandableFormItem) return@forEachIndexed

                val vessel = (item.model as VesselWithAdditives).vessel
                val name = vessel.name
                val barcode = vessel.code

                // Pass 0 matches the raw scan against the vessel code or name. Later passes match
                // only a non-empty code against the trimmed value.
                val isMatch = if (i == 0) {
                    barcode == newBarcode || name == newBarcode
                } else {
                    barcode.isNotEmpty() && barcode == extractedBarcode
                }

                if (isMatch) {
                    onVesselItemChecked(index, fromSearch = true)
                    // Only the first matching vessel is handled, and the method returns at once.
                    return
                }
            }
        }

        // Reached only when no pass matched. The dialog shows the scanned text.
        DialogHelper.infoDialog(
            requireContext(),
            getStringRes(R.string.error_finding_barcode),
            getHtmlString(R.string.support_cannot_process_barcode_data, newBarcode)
        ).show()
    }
}
