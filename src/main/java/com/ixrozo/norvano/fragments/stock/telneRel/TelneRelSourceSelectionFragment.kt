/*
 * Presents a grouped, selectable list of distribution amounts as a source-picking step and totals
 * the picked amounts per lot. A Config parcel in the fragment arguments supplies the
 * distributions, lot-tracking flag, unit and precision, and the groups property turns these into
 * grouped AmountItem rows. Click hooks on each row's checkbox, container and amount field either
 * toggle selection or open numeric entry for that row. Location scans arrive through onSelected,
 * which matches rows by storage area and bay, and buildAreaTotals reads the current selection into
 * LotAmount totals.
 */
package com.ixrozo.norvano.fragments.stock.telneRel

import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.form.StringCallback
import app.items.AmountItem
import app.distribution.Distribution
import app.lot.LotAmount
import app.main.NorvanoBaseActivity
import app.model2.GroupItem
import app.model2.ListSelectionHeader
import app.stock2.Area
import com.ixrozo.norvano.DialogHelper
import com.ixrozo.norvano.R
import com.ixrozo.norvano.ResourceUtils
import com.ixrozo.norvano.fragments.common.BaseGroupItemSelectionListFragment
import com.ixrozo.norvano.fragments.common.NorvanoBaseFragment
import kotlinx.parcelize.Parcelize
import com.mikepenz.fastadapter.GenericItem
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.listeners.ClickEventHook
import com.ixrozo.norvano.getLocalizedString

class TelneRelSourceSelectionFragment :
    BaseGroupItemSelectionListFragment<AmountItem, TelneRelSourceSelectionFragment.Config, TelneRelSourceSelectionFragment.Data>(),
    StringCallback {

    companion object {
        /**
         * Creating the fragment through this factory puts the config into the arguments bundle,
         * which Android keeps when the fragment is recreated.
         */
        fun newInstance(config: Config): TelneRelSourceSelectionFragment {
            return TelneRelSourceSelectionFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("FRAGMENT_CONFIG", config)
                }
            }
        }
    }

    override val messageResId: Int? = R.string.distribution_header_source
    override val headerType = ListSelectionHeader.SelectionMode.Amount


    /**
     * Built once, on first access, from config.data: each Distribution becomes one AmountItem with
     * the shared lot flag, unit and precision, and GroupItem.groupItems then groups them.
     */
    override val groups: List<GroupItem> by lazy {
        val items = config.data.distributions.map { dist ->
            AmountItem(
                dist,
                config.data.lotTracked,
                unit = config.data.unit,
                decimalPlaces = config.data.precision
            )
        }

        GroupItem.groupItems(items, false)
    }

    override fun setupAdapter() {
        super.setupAdapter()

        // The checkbox and the row container (next hook) share one action: both call selectItem
        // with the inverse of isEditable, so tapping either one behaves the same. Rows that are
        // not AmountItem are ignored by the safe cast.
        adapter.addEventHook(object : ClickEventHook<GenericItem>() {
            override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                return (viewHolder as? AmountItem.AmountViewHolder)?.checkBox
            }

            override fun onClick(
                v: View,
                position: Int,
                fastAdapter: FastAdapter<GenericItem>,
                item: GenericItem
            ) {
                val amountItem = item as? AmountItem ?: return
                selectItem(amountItem, !amountItem.isEditable, position)
            }
        })

        adapter.addEventHook(object : ClickEventHook<GenericItem>() {
            override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                return (viewHolder as? AmountItem.AmountViewHolder)?.container

            }

            override fun onClick(
                v: View,
                position: Int,
                fastAdapter: FastAdapter<GenericItem>,
                item: GenericItem
            ) {
                val amountItem = item as? AmountItem ?: return
                selectItem(amountItem, !amountItem.isEditable, position)
            }
        })

        // Tapping the amount field does not toggle selection; it records the row position with
        // setEditingPosition before opening numeric input for that item.
        adapter.addEventHook(object : ClickEventHook<GenericItem>() {
            override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                return (viewHolder as? AmountItem.AmountViewHolder)?.selectedAmount
            }

            override fun onClick(
                v: View,
                position: Int,
                fastAdapter: FastAdapter<GenericItem>,
                item: GenericItem
            ) {
                if (item is AmountItem) {
                    setEditingPosition(position)
                    showNumericInput(item)
                }
            }

        })
    }

    override fun onBindItem(viewHolder: RecyclerView.ViewHolder, position: Int) {}

    /**
     * Shows a confirmation dialog with the select-one texts; the callback runs only from the
     * dialog's confirm action.
     */
    override fun validate(callback: () -> Unit) {
        DialogHelper.confirmDialog(
            this@TelneRelSourceSelectionFragment.requireContext(),
            getLocalizedString(R.string.valiation_select_one),
            getLocalizedString(R.string.valiation_select_one_message)
        ) { callback() }.show()
    }

    override fun getGroupIconRes(groupName: String) = R.drawable.ic_location_24dp

    override fun onRestoreState(savedInstanceState: Bundle) {}

    // Sums the selected amounts per lot; items without a selected amount count with their full amount.
    fun buildAreaTotals(): MutableList<LotAmount> {
        val list = mutableListOf<LotAmount>()
        selectedItems
            .forEachIndexed { i, selection ->
                selection as AmountItem
                // Selections with no lot are skipped. Example: lot A with selectedAmount 3, lot B
                // with 2, then lot A with no selectedAmount and amountValue 5 gives [A: 8, B: 2].
                val lotId = selection.model.lot ?: return@forEachIndexed

                // If the first selection has no lot, later items still go through the find-or-add
                // path, which also works on an empty list.
                if (i == 0) {
                    list.add(
                        LotAmount(
                            lotId,
                            selection.model.selectedAmount ?: selection.amountValue
                        )
                    )
                } else {
                    // Lots are matched by id, not by object identity, so selections holding
                    // different lot instances with the same id merge into one entry.
                    list.find { it.lot.id == lotId.id }?.let { al ->
                        al.totalAmount += selection.model.selectedAmount ?: selection.amountValue
                    } ?: kotlin.run {
                        list.add(
                            LotAmount(
                                lotId,
                                selection.model.selectedAmount ?: selection.amountValue
                            )
                        )
                    }
                }
            }
        return list
    }

    override fun onSelected(area: Area, bay: String?, displayedName: String) {
        // A row matches only when both the storage area id and the bay equal the scan; a null bay
        // matches only rows whose bay is also null.
        val items = allItems.filter {
            it.model.storageArea.id == area.id && it.model.bay == bay
        }

        if (items.isEmpty())
            showNotFoundMessage(displayedName)
        else {
            items.firstOrNull()?.run {
                model?.id?.let {
                    // A single match goes to searchScannedText by its model id; several matches
                    // show a dialog whose confirm action scrolls to the first match's id.
                    if (items.size == 1) {
                        searchScannedText(it.toString())
                    } else showMultipleMatchesError {
                        scrollToMatchingItem(it)
                    }
                }
            }
        }
    }

    private fun scrollToMatchingItem(index: Int) {
        // The argument is compared with each row's model id, not used as a position; nothing
        // scrolls when no row matches.
        val itemIndex = adapter.adapterItems.indexOfFirst { (it as? AmountItem)?.model?.id == index }
        if (itemIndex != -1)
            requireRecyclerView().scrollToPositionWhenIdle(itemIndex)
    }

    private fun showMultipleMatchesError(function: () -> Unit) {
        DialogHelper.confirmDialog(
            requireContext(),
            getLocalizedString(R.string.distribution_label_multiple_items_title),
            getLocalizedString(R.string.distribution_label_multiple_items_message)
        ) { function() }.show()
    }

    /**
     * Parcelable so it can travel inside Config in the arguments bundle.
     */
    @Parcelize
    data class Data(
        val distributions: List<Distribution>,
        val lotTracked: Boolean,
        val unit: String,
        val precision: Int
    ) : Parcelable

    @Parcelize
    data class Config(
        val data: Data,

        override val toolbarConfig: NorvanoBaseActivity.ActionBarConfig? = null,
        override val softInputMode: Int? = null,
        val shouldOverrideToolbar: Boolean = false
    ) : NorvanoBaseFragment.IConfigData<Data>, Parcelable {
        /**
         * The action bar is reported only when shouldOverrideToolbar is set; a toolbarConfig alone
         * does not enable it.
         */
        override fun hasActionBar() = shouldOverrideToolbar
    }
}
