/*
 * Shows one editable composition per selected item of the host ListDataView, each as a
 * CompositionItem preceded by a spacer Header. Clicking an item records its position as focused
 * and starts WineLoadUpCompositionActivity with that item's base field and percent groups. The
 * result comes back through onActivityResult, which hands the returned list to setCompositions so
 * the focused item is updated. The page is valid when every composition totals exactly 100
 * percent, and reaching that state asks the listener to mark the page for review.
 */
package com.ixrozo.norvano.fragments.wineLoadUpFragments

import android.content.Intent
import android.os.Bundle
import android.view.View
import app.loadup.CompositionField
import com.ixrozo.norvano.DialogHelper
import com.ixrozo.norvano.R
import com.ixrozo.norvano.activity.ListDataView
import com.ixrozo.norvano.activity.WineLoadUpCompositionActivity
import com.ixrozo.norvano.fragments.Header
import com.ixrozo.norvano.fragments.IOperationValidator
import com.ixrozo.norvano.fragments.common.BaseProcessFragment
import com.ixrozo.norvano.uiText
import app.items.CompositionItem
import app.items.SectionHeaderItem2
import app.main.FieldOperationValidator
import app.model2.DetailsItem
import app.model2.SimpleDetailsItem
import app.model2.FieldModel
import app.model2.FieldType
import app.loadup.PercentFieldGroup
import app.fastadapter.withIdentifier

class WineCompositionFragment : BaseProcessFragment(), IOperationValidator {

    /**
     * Returns null when the listener is not a ListDataView, so every caller below falls back to an
     * empty composition list.
     */
    private fun getCompositionActivity(): ListDataView? {
        return listener as? ListDataView
    }

    private fun getCompositions() = getCompositionActivity()?.selectedItems ?: emptyList()

    /**
     * Does nothing unless the listener is a FieldOperationValidator and the fragment is attached;
     * the positive button navigates to the page index that getErrorCount returns.
     */
    override fun showInvalidReviewStatus() {
        val listener = listener as? FieldOperationValidator ?: return
        val context = activity ?: return
        val op = this as? IOperationValidator
        DialogHelper.createDialog(context,
            uiText(R.string.validate_operation),
            uiText(R.string.reset_validation_message),
            onPositive = {
                op?.getErrorCount()?.let {
                    listener.navigateToPage(it)
                }
            }
        ).show()
    }

    /**
     * The Double comparison is exact, so a total of 99.99 fails. An empty list passes, since all
     * is true when there are no elements.
     */
    override fun isValid() = getCompositions().all { it.getTotalPercentage() == 100.0 }

    override fun setupAdapterHooks() {
        /* handle click */
        fastAdapter.onClickListener = { _, _, item, pos ->
            if (item is CompositionItem) {
                // setCompositions later reads this focused position to find the item to update
                // when the editor returns.
                updateFocusedPosition(pos)
                val launcher = WineLoadUpCompositionActivity.launcher
                val compositions = item.model.getCompositions()
                // The group list is passed as it is when it is already an ArrayList; otherwise it
                // is copied into one.
                val intent = launcher.createIntent(requireContext(),
                    item.model.getBaseField(),
                    (compositions as? ArrayList<PercentFieldGroup>) ?: ArrayList(compositions)
                )
                /* Now, dispatch the intent */
                startActivityForResult(intent, launcher.requestCode)
            }

            false
        }
    }

    override fun getErrorCount(): Int =
        arguments?.getInt("PAGE_INDEX") ?: -1

    override fun setupRecyclerView(view: View?, savedInstanceState: Bundle?) {
        super.setupRecyclerView(view, savedInstanceState)
        // Each composition adds two adapter entries, header then item, so items sit at odd
        // positions: composition 0 at 1, composition 1 at 3.
        getCompositions().forEachIndexed { index, composition ->
            val topPadding = if (index > 0) 15 else 0
            // unique negative identifier for each header
            val header = Header("", null, paddingTop = topPadding).withIdentifier(-(index + 1000).toLong())
            val item = CompositionItem(composition)
            modelAdapter.add(header)
            modelAdapter.add(item)
        }
    }

    /**
     * Scroll reporting follows the enabled flag, which starts true and is not changed in this
     * class.
     */
    override val isReportingScroll: Boolean
        get() = enabled

    private var enabled = true

    /* Builds a pick-list field from each composition's base field, carrying over its selected values */
    fun buildPickListFields() = getCompositions().map {
        FieldModel(fieldId = it.getBaseField().fieldId, fieldType = FieldType.PickList).apply {
            selectedOptions = it.getBaseField().selectedValues
        }
    }

    override fun showErrors() {
        for (i in 0 until modelAdapter.adapterItemCount) {
            val item = modelAdapter.getAdapterItem(i)
            if (item is CompositionItem) {
                // Only compositions whose total is exactly 0.0 are acted on; holders for rows not
                // on screen come back null and are skipped.
                if (item.model.getTotalPercentage() != 0.0) {
                    continue
                } else {
                    val holder = recyclerView.findViewHolderForAdapterPosition(i) as? CompositionItem.CompositionHolder
                    holder?.bindLoadingState()
                }
            }
        }
    }

    fun buildCompositionItems(): List<SectionHeaderItem2> {
        val compositions: MutableList<SectionHeaderItem2> = mutableListOf()
        // Produces one section header per composition, in selection order, labelled with its base
        // label and the description of its largest part.
        getCompositions().forEach { composition ->
            val detailsItem = DetailsItem(composition.getBaseLabel(),
                composition.describeLargest(), SimpleDetailsItem.DetailsKind.Composition)
            compositions += SectionHeaderItem2(detailsItem)
        }
        return compositions
    }

    /**
     * Acts only when a position is focused and that position holds a CompositionItem; otherwise
     * the returned list is dropped.
     */
    fun setCompositions(compositions: List<PercentFieldGroup>) {
        (focusedPosition)?.let { pos ->
            val item = modelAdapter.getAdapterItem(pos)
            if (item is CompositionItem) {
                item.model.setCompositions(compositions)
                fastAdapter.notifyAdapterItemChanged(pos)
                // Validity is rechecked across all compositions, not just the one updated, before
                // the review mark is requested.
                if (isValid()) {
                    (listener as? FieldOperationValidator)?.markReview()
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int,
        resultCode: Int, data: Intent?) {
        // Results with any other code, or with no data, are ignored.
        if (resultCode == 100) {
            data?.let {
                if (requestCode == WineLoadUpCompositionActivity.launcher.requestCode) {
                    val returnedCompositions = it.getParcelableArrayListExtra<PercentFieldGroup>(
                        "RETURNED_COMPOSITION_LIST")
                    // A missing extra becomes an empty list, which still replaces the focused
                    // item's compositions.
                    val composition = returnedCompositions?.toList() ?: emptyList()
                    setCompositions(composition)
                }
            }
        }
    }

    companion object {
        /**
         * The index stored here is read back by getErrorCount, which returns -1 when there are no
         * arguments.
         */
        fun newInstance(index: Int) = WineCompositionFragment().apply {
            arguments = Bundle().apply { putInt("PAGE_INDEX", index) }
        }
    }
}
