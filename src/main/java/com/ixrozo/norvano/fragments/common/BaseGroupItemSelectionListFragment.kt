/*
 * Shows groups of amount-carrying sub-items as a single list, each group preceded by a
 * ListSelectionHeader, and lets the user select items individually, by whole group, by barcode
 * scan, or by entering a custom amount on a numeric keypad. An item's isEditable flag marks it as
 * selected, and amount, when set, replaces amountValue in every total. Each change updates the
 * affected header's count and amount, then tells the host the new overall total and asks it to
 * validate. Data flows from groups into the adapter in loadData, and selection edits write back
 * into those same sub-item objects.
 */
package com.ixrozo.norvano.fragments.common

import android.content.Intent
import android.os.Parcelable
import android.util.TypedValue
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.GenericItem
import com.ixrozo.norvano.App
import com.ixrozo.norvano.CenterSnappingLayoutManager
import com.ixrozo.norvano.DialogHelper
import com.ixrozo.norvano.DividerDecoration
import com.ixrozo.norvano.R
import com.ixrozo.norvano.activity.NumericInputActivity
import com.ixrozo.norvano.fragments.IOperationValidator
import com.ixrozo.norvano.getLocalizedString
import com.ixrozo.norvano.getHtmlString
import app.form.InputField
import app.model2.GroupItem
import app.model2.ListSelectionHeader
import com.mikepenz.fastadapter.adapters.FastItemAdapter
import com.mikepenz.fastadapter.adapters.GenericFastItemAdapter
import app.main.FieldOperationValidator
import com.ixrozo.norvano.formatNumberWithRounding

abstract class BaseGroupItemSelectionListFragment<SubItem, CONFIG, DATA> :
    NonRefreshableListFragment<BaseGroupItemSelectionListFragment.IItemSelectionListener, CONFIG, DATA>(),
    IOperationValidator
        where SubItem : GenericItem,
              SubItem : IItemAmount,
              SubItem : Parcelable,
              CONFIG : NorvanoBaseFragment.IConfigData<DATA>,
              CONFIG : Parcelable,
              DATA : Parcelable
{

    // 130dp in pixels, falling back to the raw value 130 when resources are unavailable; used as
    // the list's bottom padding.
    private val itemWidthPx = App.compositionRoot.resources?.let {
        TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            130f,
            it.displayMetrics
        ).toInt()
    } ?: 130

    // 40dp in pixels (fallback 40), used as the list's top padding.
    private val itemHeightPx = App.compositionRoot.resources?.let {
        TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            40f,
            it.displayMetrics
        ).toInt()
    } ?: 40

    override fun createLayoutManager(): RecyclerView.LayoutManager = CenterSnappingLayoutManager(requireContext())

    override fun createItemDecoration(): RecyclerView.ItemDecoration = DividerDecoration(requireContext())

    // Holds headers and sub-items interleaved in one flat list, so a group's items are the
    // positions between its header and the next one.
    protected val adapter = FastItemAdapter<GenericItem>()

    // Adapter position of the item whose amount is being entered; onFragmentResult ignores results
    // while this is NO_POSITION, and it is not reset after use.
    private var editingPosition = RecyclerView.NO_POSITION

    protected abstract val messageResId: Int?

    protected abstract val headerType: ListSelectionHeader.SelectionMode

    protected abstract val groups: List<GroupItem>

    // Unchecked cast: a member of another type fails only when an element is used as SubItem.
    @Suppress("UNCHECKED_CAST")
    private val GroupItem.subItems: List<SubItem> get() = members as List<SubItem>

    protected abstract fun getGroupIconRes(groupTitle: String): Int

    // An unknown key returns without notifying; otherwise every member's flag is set and the host
    // is updated.
    private fun setGroupSelected(groupKey: String, selected: Boolean) {
        val group = groups.firstOrNull { it.groupKey == groupKey } ?: return
        group.subItems.forEach { it.isEditable = selected }
        notifySelectionChanged()
    }

    // Selecting clears each item's amount override and sums its full amountValue, so a group with
    // items worth 2, 3 and 5 gets selectedItems 3 and selectedAmount 10. Deselecting sets 0 but
    // leaves overrides in place.
    private fun updateHeaderSelection(headerPosition: Int, header: ListSelectionHeader, isSelected: Boolean) {
        header.selectedItems = if (isSelected) header.totalItems else 0
        var selectedAmount = 0.0

        if (isSelected) {
            for (i in (headerPosition + 1) until createAdapter().itemCount) {
                val item = createAdapter().getAdapterItem(i)

                if (item is ListSelectionHeader) {
                    break
                }

                if (item is IItemAmount) {
                    item.amount = null
                    selectedAmount += item.amountValue
                }
            }
        }

        header.selectedAmount = selectedAmount
        setGroupSelected(header.key, isSelected)
    }

    // Does nothing without a host; the full data-set refresh redraws headers whose counts changed.
    private fun notifySelectionChanged() {
        host?.run {
            onTotalChanged(selectedTotal)
            onValidationRequested(true)
            createAdapter().notifyAdapterDataSetChanged()
        }
    }

    // Walks back to the group's header and forward to the group's end, summing the selected amounts.
    private fun recalculateHeaderTotal(headerPosition: Int) {
        // The position passed is a sub-item's, not the header's; the backward walk includes that
        // item. With a header at 0 and items of 2, 3, 5, where item 2 is selected with override
        // 1.5 and item 3 is selected without one, position 2 yields 1.5 + 5 = 6.5 over 2 items. If
        // no header is found, nothing is written.
        var header: ListSelectionHeader? = null
        var totalSelected = 0.0
        var selectedCount = 0
        var backwardIndex = headerPosition
        var forwardIndex = headerPosition + 1

        while (backwardIndex >= 0 || forwardIndex < createAdapter().adapterItemCount) {
            if (backwardIndex >= 0) {
                val item = createAdapter().getAdapterItem(backwardIndex)
                if (item is ListSelectionHeader) {
                    header = item
                    backwardIndex = -1
                } else if (item is IItemAmount) {
                    if (item.isEditable) {
                        totalSelected += item.amount ?: item.amountValue
                        selectedCount++
                    }
                    backwardIndex--
                }
            }

            // Forward check
            if (forwardIndex < createAdapter().adapterItemCount) {
                val item = createAdapter().getAdapterItem(forwardIndex) as? IItemAmount
                if (item == null) {
                    forwardIndex = createAdapter().adapterItemCount
                } else {
                    if (item.isEditable) {
                        totalSelected += item.amount ?: item.amountValue
                        selectedCount++
                    }
                    forwardIndex++
                }
            }
        }

        header?.selectedAmount = totalSelected
        header?.selectedItems = selectedCount
    }

    // Valid once at least one item in any group is selected.
    override fun isValid() = selectedItems.isNotEmpty()

    override fun getErrorCount() = -1

    // Only header taps are consumed here; returning false leaves other items to the caller.
    override fun onItemSelected(item: GenericItem, index: Int): Boolean {
        if (item is ListSelectionHeader) {
            // Item mode selects all unless all are already selected. Other modes compare amounts,
            // which match right after a full selection because updateHeaderSelection sums the same
            // amountValues that loadData used for currentAmount.
            val shouldSelectHeader = if (item.mode == ListSelectionHeader.SelectionMode.Item) {
                item.selectedItems != item.totalItems
            } else {
                item.currentAmount != item.selectedAmount
            }

            updateHeaderSelection(index, item, shouldSelectHeader)

            return true
        }

        return false
    }

    override fun loadData() {
        // The first sub-item's count sets the precision for every header; 0 when there are no
        // groups or items.
        val displayCount = groups.firstOrNull()?.subItems?.firstOrNull()?.count ?: 0

        // Only the first header sits flush with the list's top; later ones get 8dp above them.
        var isFirst = true

        groups.forEach { group ->
            val totalAmount = group.subItems.sumOf { it.amountValue }
            val selectedItems = group.subItems.count { it.isEditable }
            val selectedAmount = group.subItems.filter { it.isEditable }.sumOf { it.amount ?: it.amountValue }

            val header = ListSelectionHeader(
                key = group.groupKey,
                title = group.groupTitle,
                totalItems = group.subItems.size,
                selectedItems = selectedItems,
                currentAmount = totalAmount,
                selectedAmount = selectedAmount,
                precision = displayCount,
                mode = headerType,
                itemTypeIcon = getGroupIconRes(group.groupTitle),
                topPadding = if (isFirst) 0 else 8
            )

            createAdapter().add(header)
            createAdapter().add(group.members as List<GenericItem>)

            isFirst = false
        }

        // Reports the initial total so the host matches any preselected items.
        host?.onTotalChanged(selectedTotal)
    }

    override fun createAdapter(): GenericFastItemAdapter = adapter

    override fun getPaddingTop() = itemHeightPx

    override fun getPaddingBottom() = itemWidthPx

    // Derived from groups on every read rather than from the adapter, in group order.
    val selectedItems: List<SubItem>
        get() {
            return groups.flatMap { it.subItems }.filter { it.isEditable }
        }

    val allItems: List<SubItem>
        get() {
            return groups.flatMap { it.subItems }
        }

    // Overrides take precedence over full amounts, matching the header sums.
    val selectedTotal: Double
        get() {
            return groups.sumOf { group ->
                group.subItems.filter { it.isEditable }
                    .sumOf { item -> (item.amount ?: item.amountValue) }
            }
        }

    // index must be the adapter position of subItem, or the wrong header is recalculated.
    protected fun selectItem(subItem: SubItem, editable: Boolean, index: Int) {
        subItem.isEditable = editable

        recalculateHeaderTotal(index)
        notifySelectionChanged()
    }

    // Matches displayName exactly and acts only on the first hit. It returns true as soon as the
    // scroll is scheduled, and the item is selected later, once scrolling is idle, unless it is
    // already selected.
    protected fun searchScannedText(newBarcode: String): Boolean {
        createAdapter().adapterItems.forEachIndexed { index, item ->
            if (item is IItemAmount && item.displayName == newBarcode) {
                requireRecyclerView().scrollToPositionWhenIdle(index) {
                    if (!item.isEditable) {
                        selectItem(item as SubItem, true, index)
                    }
                }

                return true
            }
        }

        return false
    }

    protected fun setEditingPosition(position: Int) {
        editingPosition = position
    }

    // Returns silently when detached; a non-IItemAmount item throws on the cast.
    protected fun showNumericInput(item: GenericItem) {
        val context = context ?: return

        val field = (item as IItemAmount)

        val amount = field.run {
            amount?.let { formatNumberWithRounding(it, count) }
        }

        val amountValue = formatNumberWithRounding(field.amountValue, field.count)

        // Left empty unless an override exists and formats differently from the full amount, e.g.
        // full 5 with override 3 pre-fills "3".
        val preFill = if (amount == null || amountValue == amount) "" else amount
        val amountLabel = getLocalizedString(R.string.ferment_line_amount_hint, amountValue, field.unitName)
        val enterAmount = getLocalizedString(R.string.enter_amount, amountLabel)

        val inputField = InputField(
            text = preFill,
            unit = enterAmount,
            required = true,
            enabled = field.count != 0,
            title = field.label ?: "",
            multiline = true,
            customButtonText = getLocalizedString(R.string.n_a)
        )
        // The keypad reads defaultValue as the lower bound (multiline: 0 itself is taken) and minValue as the
        // upper one (numeric: the full amount is taken); locked off turns its sign key off, enabled on its point.
        inputField.defaultValue = 0.0
        inputField.locked = false
        inputField.numeric = true
        inputField.minValue = field.amountValue
        inputField.hidden = field.count != 0

        val intent = NumericInputActivity.createManualIntent(context, inputField)

        // The n/a custom button sends its label back, which onFragmentResult turns into a cleared
        // override.
        startActivityForResult(intent, NumericInputActivity.getLandscapeColumns())
    }

    // A missing value extra ends here. The n/a label (case-insensitive) or a value equal to
    // amountValue clears the override, and unparsable text also yields null. With amountValue 5.0,
    // "5" clears it and "3.5" stores 3.5. The item is then always selected.
    override fun onFragmentResult(resultCode: Int, data: Intent) {
        val result = data.getStringExtra("numericInputValue") ?: return
        val index = editingPosition

        if (index != RecyclerView.NO_POSITION) {
            val subItem = createAdapter().getAdapterItem(index) as? IItemAmount ?: return
            subItem.amount = if (result.compareTo(getLocalizedString(R.string.n_a), true) == 0) {
                null
            } else {
                if (subItem.amountValue == result.toDoubleOrNull()) {
                    null
                } else {
                    result.toDoubleOrNull()
                }
            }

            selectItem(subItem as SubItem, true, index)
        }
    }

    // No-op when the subclass supplies no message resource or the formatted HTML string is null.
    protected fun showNotFoundMessage(displayedName: String) {
        val messageRes = messageResId ?: return
        val messageText = getHtmlString(messageRes, displayedName) ?: return

        DialogHelper.infoDialog(
            requireContext(),
            getLocalizedString(R.string.message),
            messageText
        ).show()
    }

    // Implemented by the host; receives the sum of selected amounts after each change.
    interface IItemSelectionListener : FieldOperationValidator {
        fun onTotalChanged(total: Double)
    }
}
