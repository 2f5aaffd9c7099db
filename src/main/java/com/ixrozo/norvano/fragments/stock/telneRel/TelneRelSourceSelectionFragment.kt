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
import com.ixrozo.norvano.getLocalizedString
import com.ixrozo.norvano.fragments.common.BaseGroupItemSelectionListFragment
import com.ixrozo.norvano.fragments.common.NorvanoBaseFragment
import kotlinx.parcelize.Parcelize
import com.mikepenz.fastadapter.GenericItem
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.listeners.ClickEventHook

class TelneRelSourceSelectionFragment :
    BaseGroupItemSelectionListFragment<AmountItem, TelneRelSourceSelectionFragment.Config, TelneRelSourceSelectionFragment.Data>(),
    StringCallback {

    companion object {
        fun newInstance(config: Config): TelneRelSourceSelectionFragment {
            return TelneRelSourceSelectionFragment().apply {
                arguments = Bundle().apply {
                    // The config is stored under this key in the arguments, so it survives
                    // fragment recreation; reading it back must use the same key.
                    putParcelable("FRAGMENT_CONFIG", config)
                }
            }
        }
    }

    override val titleRes = R.string.distribution_header_source
    override val valueType = ListSelectionHeader.SelectionMode.Amount


    /**
     * Built once on first access from the config data, so later changes to the config do not
     * rebuild the list.
     */
    override val sections: List<GroupItem> by lazy {
        val items = config.data.distributions.map { dist ->
            AmountItem(
                dist,
                config.data.lotTracked,
                unit = config.data.unit,
                precision = config.data.precision
            )
        }

        GroupItem.create(items, false)
    }

    override fun setupAdapter() {
        super.setupAdapter()

        adapter.addEventHook(object : ClickEventHook<GenericItem>() {
            override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                return (viewHolder as? AmountItem.AmountViewHolder)?.getCheckBox()
            }

            override fun c(
                v: View,
                position: Int,
                fastAdapter: FastAdapter<*>,
                item: GenericItem
            ) {
                val amountItem = item as? AmountItem ?: return
                // Checkbox and row container both toggle selection; the second argument is the
                // inverse of the item's editable flag.
                toggleItemSelection(amountItem, !amountItem.isEditable, position)
            }
        })

        adapter.addEventHook(object : ClickEventHook<GenericItem>() {
            override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                return (viewHolder as? AmountItem.AmountViewHolder)?.getContainer()

            }

            override fun c(
                v: View,
                position: Int,
                fastAdapter: FastAdapter<*>,
                item: GenericItem
            ) {
                val amountItem = item as? AmountItem ?: return
                toggleItemSelection(amountItem, !amountItem.isEditable, position)
            }
        })

        adapter.addEventHook(object : ClickEventHook<GenericItem>() {
            override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                return (viewHolder as? AmountItem.AmountViewHolder)?.getSelectedAmount()
            }

            override fun c(
                v: View,
                position: Int,
                fastAdapter: FastAdapter<*>,
                item: GenericItem
            ) {
                if (item is AmountItem) {
                    // Tapping the selected amount opens the totals row for this position, then the
                    // item's details.
                    onTotalsRowClicked(position)
                    onDetailsRowClicked(item)
                }
            }

        })
    }

    override fun onBindItem(viewHolder: RecyclerView.ViewHolder, position: Int) {}

    override fun showInvalidReviewStatus(callback: () -> Unit) {
        // The callback runs only when the dialog is dismissed, not when it is shown.
        DialogHelper.DialogBuilder.createMessageDialog(
            this@TelneRelSourceSelectionFragment.requireContext(),
            getLocalizedString(R.string.valiation_select_one),
            getLocalizedString(R.string.valiation_select_one_message),
            onDismiss = { callback() }
        ).show()
    }

    override fun getGroupIconRes(groupName: String) = R.drawable.ic_location_24dp

    override fun onRestoreState(savedInstanceState: Bundle) {}

    // Sums the selected amounts per lot; items without a selected amount count with their full amount.
    fun buildAreaTotals(): MutableList<LotAmount> {
        val list = mutableListOf<LotAmount>()
        getSelectedItems()
            .forEachIndexed { i, selection ->
                selection as AmountItem
                // Selections with no lot are left out of the totals entirely.
                val lotId = selection.model.lot ?: return@forEachIndexed

                if (i == 0) {
                    list.add(
                        LotAmount(
                            lotId,
                            selection.model.selectedAmount ?: selection.amountValue
                        )
                    )
                } else {
                    // Merges by lot id, keeping first-seen order: selections lot A 10, lot B 5,
                    // lot A 3 give [A 13, B 5].
                    list.find { it.lot.id == selection.model.lot.id }?.let { al ->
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

    override fun onAreaFound(area: Area, bay: String?, displayedName: String) {
        val items = getAllItems().filter {
            // The bay must match exactly, so a null bay only matches items whose bay is also null.
            it.model.storageArea.id == area.id && it.model.bay == bay
        }

        if (items.isEmpty())
            showNotFoundMessage(displayedName)
        else {
            items.firstOrNull()?.run {
                model?.id?.let {
                    // A single match goes through the barcode search using the item's model id;
                    // several matches show a dialog and then scroll to the first one.
                    if (items.size == 1) {
                        searchByBarcode(it.toString())
                    } else showMultipleMatchesError {
                        scrollToMatchingItem(it)
                    }
                }
            }
        }
    }

    private fun scrollToMatchingItem(index: Int) {
        // The argument is a model id, not a position; it is mapped to the adapter position of the
        // first item with that id.
        val itemIndex = adapter.adapterItems.indexOfFirst { (it as? AmountItem)?.model?.id == index }
        // No scroll when no item carries that id.
        if (itemIndex != -1)
            requireRecyclerView().scrollToPositionWhenIdle(itemIndex)
    }

    private fun showMultipleMatchesError(function: () -> Unit) {
        DialogHelper.DialogBuilder.createMessageDialog(
            context = requireContext(),
            title = getLocalizedString(R.string.distribution_label_multiple_items_title),
            message = getLocalizedString(R.string.distribution_label_multiple_items_message),
            onDismiss = { function() }
        ).show()
    }

    @Parcelize
    data class Data(
        val distributions: List<Distribution>,
        val lotTracked: Boolean,
        val unit: String,
        val precision: Int
    ) : Parcelable

    /**
     * Parcelable so the whole config, data included, can travel in the fragment arguments.
     */
    @Parcelize
    data class Config(
        override val data: Data,

        override val actionBarConfig: NorvanoBaseActivity.ActionBarConfig? = null,
        override val windowSoftInputMode: Int? = null,
        override val shouldOverrideToolbar: Boolean = false
    ) : NorvanoBaseFragment.IConfigData<Data>, Parcelable
}
