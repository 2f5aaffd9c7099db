/*
 * Lets the user build one or more barrel transfer groups and keeps each group's fields consistent
 * as values change. The host listener supplies the source data; every getter re-reads it on each
 * access and falls back to empty lists or null when the listener is absent or of another type.
 * Field edits arrive through applyState, which sends them to didUpdateField; the branch taken
 * depends on which slot of the group was last focused. Vessel changes can fetch a dip table, show
 * a fading overlay and open a batch dialog. Numeric input comes back through onActivityResult, and
 * getTotalAmount sums all groups.
 */
package com.ixrozo.norvano.fragments.press

import android.content.Intent
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.barrel3.Barrel
import app.barrel3.VolumeRange
import app.barrel4.BarrelFieldGroup
import app.form.InputField
import app.form.ModeFormItem
import app.model2.FieldModel
import app.model2.SimpleSearchResult
import app.model2.StepsRowTaskHolder
import com.ixrozo.norvano.App
import com.ixrozo.norvano.DialogHelper
import com.ixrozo.norvano.QuameNexRepository
import com.ixrozo.norvano.R
import com.ixrozo.norvano.getHtmlString
import com.ixrozo.norvano.getLocalizedString
import com.ixrozo.norvano.signPrefix
import com.ixrozo.norvano.activity.NumericInputActivity
import com.ixrozo.norvano.appendSpannedText
import com.ixrozo.norvano.fragments.common.BaseAddingGroupFieldsFragment
import com.ixrozo.norvano.setGoneWhen
import com.ixrozo.norvano.showFadingOverlay
import java.lang.ref.WeakReference
import com.ixrozo.norvano.ViewEffectsUtils
import com.ixrozo.norvano.formatNumberWithRounding

class TransferDestinationModelFragment : BaseAddingGroupFieldsFragment<BarrelFieldGroup>() {

    /**
     * Resolved once, when the fragment is constructed, rather than each time getTitle is called.
     */
    private val title = ViewEffectsUtils.getString(R.string.br_transfer_to_model)

    /**
     * Null when the host listener does not implement ITransferDestinationModelFragmentListener;
     * each getter below then returns its fallback.
     */
    private val listener5 get() = listener as? ITransferDestinationModelFragmentListener
    private val startIndex get() = listener5?.maxQuantity
    private val endIndex get() = listener5?.destinationId

    private val primaryItems get() = listener5?.transferItems ?: emptyList()
    private val secondaryItems get() = listener5?.availableOptions ?: emptyList()
    private val extraItems get() = listener5?.destinations ?: emptyList()

    private val initialItems get() = listener5?.sourceItems ?: emptyList()

    private val defaultDestination get() = listener5?.destinationType

    private val initialGroupItems get() = listener5?.selectedItems ?: emptyList()

    private val initialText get() = listener5?.destinationName ?: ""

    /**
     * Defaults to true when there is no listener, so new groups get taxClassEnabled in that case.
     */
    private val isAddingEnabled get() =  listener5?.isEditable ?: true

    /**
     * Only the groups that are BarrelFieldGroup instances, in their order in groups; indexes into
     * this list are the group indexes used elsewhere in the fragment.
     */
    val items
        get() = groups.filterIsInstance<BarrelFieldGroup>()

    private var shouldAddInitialGroupItems: Boolean = false

    /**
     * Returns the "PAGE_INDEX" argument from newInstance; -1 only when the fragment has no
     * arguments bundle at all, since a missing key in an existing bundle reads as 0.
     */
    override fun getErrorCount(): Int =
        arguments?.getInt("PAGE_INDEX") ?: -1

    fun getTitle(): String {
        return title
    }

    override fun setupRecyclerView(view: View?, bundle: Bundle?) {
        super.setupRecyclerView(view, bundle)
        // Appends the listener's sourceItems that are BarrelFieldGroup instances to groups after
        // the base setup has run.
        val initialItems = initialItems
        if (initialItems.isNotEmpty()) {
            groups.addAll(initialItems.filterIsInstance<BarrelFieldGroup>())
        }
    }

    fun groupTitle(index: Int): String {
        return ViewEffectsUtils.getString(R.string.br_stage_header_model, index)
    }

    fun hasInitialGroupItems(): Boolean {
        // A bundle without the key reads as false; the field value is used only when there are no
        // arguments.
        return arguments?.getBoolean("SHOULD_ADD_INITIAL_GROUP_ITEMS") ?: shouldAddInitialGroupItems
    }

    /**
     * Applies the side effects of an edit to the group that contains the field. The slot used is
     * the last focused field index, not one derived from the field itself.
     */
    fun didUpdateField(field: FieldModel, fromUser: Boolean) {
        val context = this.context ?: return
        val fieldIndex =  groupIndexOf(field)
        // Fields outside every group are ignored.
        if (fieldIndex == RecyclerView.NO_POSITION)
            return
        pendingScrollPosition = fieldIndex

        // Captured now, so later callbacks and dialog listeners refresh the rows that were focused
        // at the time of this edit.
        val groupPosition = focusedPosition
        val group = items.getOrNull(fieldIndex)
        if (group != null) {
            val fieldType = focusedFieldIndex()
            if (fieldType != null) {
                when (group.typeAt(fieldType)) {
                    BarrelFieldGroup.FieldSlot.Vessel -> {
                        group.onFieldChanged(field)
                        // Held weakly so the fetch callback neither keeps a destroyed fragment
                        // alive nor touches it.
                        val weakSelf = WeakReference(this)

                        // Loads the vessel's dip table when needed and refreshes the group once it is known
                        val preFetchedQuameNexHandle = run {
                            // Yields the fetch handle only for a linked vessel with an endpoint;
                            // otherwise the block yields null and the rows are refreshed
                            // immediately below.
                            val endpoint = group.vessel.details?.quameNexEndpoint
                            if (group.vesselLinked && endpoint != null) {
                                val weakGroup = WeakReference(group)
                                QuameNexRepository.fetchIfMissing(endpoint) { ok: Boolean ->
                                    val liveGroup = weakGroup.get()
                                    if (liveGroup != null && ok) {
                                        // On success the vessel is unlinked and its unit values
                                        // are loaded; on failure the range is cleared (a lost
                                        // group is left alone), and either way the row is refreshed if the
                                        // fragment still exists.
                                        liveGroup.vesselLinked = false
                                        weakSelf.get()?.let { self ->
                                            liveGroup.loadUnitValues()
                                            groupPosition?.let { position ->
                                                self.refreshGroup(self, fieldType, position, fieldIndex)
                                            }
                                        }
                                    } else {
                                        weakSelf.get()?.let { self ->
                                            liveGroup?.clearRange()
                                            groupPosition?.let { position ->
                                                self.refreshGroup(self, fieldType, position, fieldIndex)
                                            }
                                        }
                                    }
                                }
                            } else {
                                null
                            }
                        }
                        // Runs right away, without waiting for the fetch started above to finish.
                        group.clearTransfer()

                        // A non-Barrel field, or one without details, counts as an empty vessel
                        // with content 0.0.
                        val contentVolume = (field as? Barrel)?.details?.contentVolume ?: 0.0

                        // Only standard vessels start their fill state from the current content,
                        // which getTotalAmount later subtracts from the entered fill value.
                        if (group.vessel.isStandardVessel) {
                            group.fillState.start = contentVolume
                        }

                        when {
                            // While a fetch is pending the overlay is shown and the refresh is
                            // left to the callback; otherwise the rows are refreshed now, if a
                            // position was focused.
                            preFetchedQuameNexHandle != null -> showFadingOverlay(hostActivity, preFetchedQuameNexHandle)
                            groupPosition != null -> refreshGroup(this, fieldType, groupPosition, fieldIndex)
                        }

                        val defaultDestination = defaultDestination
                        val vesselBatch = group.vessel.details?.batch

                        // Picks the batch for the group from the vessel's batch and the listener's
                        // destinationType. Same id: fill silently if empty. Different ids: choice
                        // dialog. Both missing: nothing. Only the destination: fill silently. Only
                        // the vessel's batch: yes/no confirmation.
                        val dialog = if (vesselBatch != null && defaultDestination != null) {
                            if (defaultDestination.id == vesselBatch.id) {
                                // A batch the user already chose is not overwritten when the ids
                                // match.
                                if (group.batch.isEmpty) {
                                    group.batch.searchResult =
                                        SimpleSearchResult(defaultDestination.id, defaultDestination.name)
                                    group.batch.removeAttentionLevel(DialogHelper.FieldFlag.Error)
                                    // Redraws the adapter row one after the focused position.
                                    groupPosition?.let { position -> fastAdapter.notifyItemChanged(position + 1) }
                                }
                                null
                            } else {
                                // The vessel's batch differs from the transfer's, so let the user choose
                                val bodyHtml = ViewEffectsUtils.getHtmlString(
                                    R.string.br_x_is_in_y,
                                    vesselBatch.name,
                                    defaultDestination.name
                                )

                                // Accept takes the vessel's batch and cancel takes the transfer
                                // destination; both clear the error flag. Help focuses the batch
                                // slot and opens the search for it instead.
                                DialogHelper.createChoiceDialog(
                                    context,
                                    ViewEffectsUtils.getString(R.string.br_info_alert_title),
                                    bodyHtml,
                                    acceptTitle = vesselBatch.name,
                                    cancelTitle = defaultDestination.name,
                                    helpTitle = ViewEffectsUtils.getString(R.string.br_even_transfer),
                                    acceptClickListener = {
                                        group.batch.removeAttentionLevel(DialogHelper.FieldFlag.Error)
                                        group.batch.searchResult =
                                            SimpleSearchResult(vesselBatch.id, vesselBatch.name)
                                        groupPosition?.let { position -> fastAdapter.notifyItemChanged(position + 1) }
                                    },
                                    cancelClickListener = {
                                        group.batch.removeAttentionLevel(DialogHelper.FieldFlag.Error)
                                        group.batch.searchResult =
                                            SimpleSearchResult(defaultDestination.id, defaultDestination.name)
                                        groupPosition?.let { position -> fastAdapter.notifyItemChanged(position + 1) }
                                    },
                                    helpClickListener = {
                                        val index = group.indexOfType(BarrelFieldGroup.FieldSlot.Batch)
                                        selectFieldIndex(index)
                                        resultHolder.showFromFragment(this, group.batch, null, null, null)
                                    }
                                )
                            }
                        } else if (vesselBatch == null && defaultDestination == null) {
                            null
                        } else if (vesselBatch == null && defaultDestination != null) {
                            // The destination fills an empty batch even though the vessel has no
                            // batch of its own.
                            if (group.batch.isEmpty) {
                                group.batch.searchResult =
                                    SimpleSearchResult(defaultDestination.id, defaultDestination.name)
                                group.batch.removeAttentionLevel(DialogHelper.FieldFlag.Error)
                                groupPosition?.let { position -> fastAdapter.notifyItemChanged(position + 1) }
                            }
                            null
                        } else {
                            // Here vesselBatch is non-null and defaultDestination is null, because
                            // the earlier branches cover every other combination.
                            val bodyHtml = ViewEffectsUtils.getHtmlString(
                                R.string.br_x_is_unassigned,
                                vesselBatch!!.name
                            )
                            DialogHelper.createConfirmDialog(
                                context,
                                ViewEffectsUtils.getString(R.string.br_info_alert_title),
                                ViewEffectsUtils.getString(R.string.br_yes),
                                ViewEffectsUtils.getString(R.string.br_no),
                                bodyHtml,
                                acceptClickListener = {
                                    val batch = vesselBatch
                                    group.batch.searchResult =
                                        SimpleSearchResult(batch.id, batch.name)
                                    group.batch.removeAttentionLevel(DialogHelper.FieldFlag.Error)
                                    groupPosition?.let { position -> fastAdapter.notifyItemChanged(position + 1) }
                                },
                                cancelClickListener = {
                                    groupPosition?.let { position -> fastAdapter.notifyItemChanged(position + 1) }
                                },
                            )
                        }
                        // Only the two mismatch branches produce a dialog; the other branches have
                        // already updated the batch themselves.
                        dialog?.show()
                    }

                    BarrelFieldGroup.FieldSlot.PreDip, BarrelFieldGroup.FieldSlot.PostDip -> {
                        // A dip change only reloads the unit values; no row is redrawn here.
                        group.loadUnitValues()
                    }

                    BarrelFieldGroup.FieldSlot.FillState -> {
                        val vessel = group.vessel
                        val fillState = group.fillState
                        // The target is computed only when a fill option is selected and both the
                        // capacity and the multiplier are known; otherwise the field text stays as
                        // the user left it.
                        val capacity = vessel.details?.capacityAmount
                        val contentVolume = vessel.details?.contentVolume ?: 0.0

                        fillState.selectedValues.firstOrNull()?.let { _ ->
                            capacity?.let { cap ->
                                fillState.multiplier?.let { multiplier ->
                                    val end = multiplier.factor * cap
                                    (field as? VolumeRange)?.end = end
                                    // Difference between the target volume and the vessel's current content
                                    val volumeDelta = end - contentVolume
                                    field.stringValue = formatNumberWithRounding(end, 2)
                                    val volumeResult = ViewEffectsUtils.getString(
                                        R.string.br_difference,
                                        signPrefix(volumeDelta) + formatNumberWithRounding(volumeDelta),
                                        field.unit
                                    )
                                    (field as? VolumeRange)?.label = "($volumeResult)"
                                }
                            }
                        }

                        // Errors are marked and the row is redrawn even when no target could be
                        // computed.
                        group.markErrors(field)
                        groupPosition?.let { position ->  fastAdapter.notifyItemChanged(position) }
                    }

                    BarrelFieldGroup.FieldSlot.TransferAmount -> {
                        // Text that does not parse is kept unchanged; a parsed value is
                        // reformatted with rounding to two places.
                        val number = field.stringValue.toDoubleOrNull()
                        number?.let {
                            field.stringValue = formatNumberWithRounding(it, 2)
                        }

                        group.markErrors(field)
                        groupPosition?.let { position -> fastAdapter.notifyItemChanged(position) }
                    }

                    else -> {}
                }
            }
        }

    }

    /**
     * For StepsRowTaskHolder rows, hides the chevron and, on pre- and post-dip rows, adds the dip
     * volume to the label.
     */
    override fun bindViewHolder(
        viewHolder: RecyclerView.ViewHolder,
        i: Int,
        payloads: List<Any>
    ) {
        super.bindViewHolder(viewHolder, i, payloads)
        if (viewHolder is StepsRowTaskHolder) {

            viewHolder.chevron.setGoneWhen(true)

            val currentItem = modelAdapter.getAdapterItem(i) as? ModeFormItem ?: return

            // The item tag must be a map whose "sectionNumber" is the group index and whose
            // "index" is the slot within that group; rows without these keep the base binding.
            val sectionIndex = (currentItem.tag as? Map<*, *>)?.get("sectionNumber") as? Int ?: return
            val group = items.getOrNull(sectionIndex) ?: return
            val groupType = (currentItem.tag as? Map<*, *>)?.get("index") as? Int ?: return

            val field = currentItem.model as FieldModel
            val fieldType = group.typeAt(groupType)

            if (fieldType == BarrelFieldGroup.FieldSlot.PreDip || fieldType == BarrelFieldGroup.FieldSlot.PostDip) {

                val value: String = field.stringValue

                val isPlaceholder: Boolean = field.isEmpty

                val spannableStringBuilder = SpannableStringBuilder().apply {
                    append(value)
                }
                // Picks the pre or the post side of the group's range, matching the row's slot.
                val dipType = if(fieldType == BarrelFieldGroup.FieldSlot.PreDip) group.range.pre else group.range.post

                // Empty fields, and dips with no volume, show only the field value.
                if(!isPlaceholder) {
                    val selectedValue = dipType.volume

                    if (selectedValue != null && selectedValue.isNotEmpty()) {
                        // A missing range unit leaves the difference text without a unit.
                        val dipDescription: String = group.range.unit ?: ""

                        val differenceString: String =
                            "(" + ViewEffectsUtils.getString(R.string.br_difference, selectedValue, dipDescription) + ")"

                        appendSpannedText(
                            spannableStringBuilder,
                            differenceString,
                            ForegroundColorSpan(ContextCompat.getColor(App.appContext, R.color.secondaryTextColor)),
                            RelativeSizeSpan(.7f) // 1 is 100%
                        )
                    }

                }
                // Keeps the value and the bracketed difference on one line.
                viewHolder.label.maxLines = 1
                viewHolder.label.text = spannableStringBuilder
            }

        }
    }

    /**
     * Applies a value returned by the numeric input screen to the focused row, but only when that
     * row's field is a VolumeRange and the text parses as a number; anything else is dropped.
     */
    private fun applyNumericInput(value: String) {

        val groupPosition = focusedPosition ?: return

        val currentItem = modelAdapter.getAdapterItem(groupPosition)
        if (currentItem is ModeFormItem) {
            val field = currentItem.model as FieldModel
            if (field is VolumeRange) {
                val range = field
                value.toDoubleOrNull()?.let { endValue ->
                    range.end = endValue
                    // The difference shown is whatever span the range reports once its new end is
                    // set.
                    val delta = range.span
                    val volumeResult = ViewEffectsUtils.getString(
                        R.string.br_difference,
                        signPrefix(delta) + formatNumberWithRounding(delta),
                        field.unit
                    )
                    range.label = "($volumeResult)"
                    field.stringValue = formatNumberWithRounding(range.end)
                    // Clearing the selected fill option means a later fill-state update does not
                    // recompute the end from capacity and multiplier, so the typed value stays.
                    field.selectedValues = emptyList()
                    fastAdapter.notifyItemChanged(groupPosition)
                }
            }
        }
    }


    override fun refreshSearch() {
        super.refreshSearch()

        // A required decimal field prefilled with the listener's destinationName, starting at 0.0.
        val field = InputField(
            key = "",
            value = initialText,
            required = true,
            label = ViewEffectsUtils.getString(R.string.br_gallons_input_value_label),
            allowsDecimal = true,
            unit = ""
        ).also {
            it.defaultValue = 0.0
            it.multiline = false
        }

        val activity = NumericInputActivity.Companion
        // The request code is the value from NumericInputActivity.getPortraitColumns(), and
        // onActivityResult compares against the same call.
        startActivityForResult(activity.createManualIntent(requireContext(), field), NumericInputActivity.getPortraitColumns())
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only result code 100 with data is accepted; any other result leaves the fields
        // untouched.
        if (resultCode == 100 && data != null) {
            if (requestCode == NumericInputActivity.getPortraitColumns()) {
                // A missing extra becomes an empty string, which applyNumericInput ignores because
                // it does not parse.
                val value = data.getStringExtra("numericInputValue") ?: ""
                applyNumericInput(value)
            }
        }
    }

    fun createGroup() {
        // The listener's data is read when the group is built, so a group made without a listener
        // gets empty lists, null ids and an empty name.
        val newGroup = BarrelFieldGroup(initialGroupItems, primaryItems, extraItems, secondaryItems, initialText, startIndex, endIndex)
        newGroup.taxClassEnabled = isAddingEnabled
        addGroup(newGroup)
    }

    /**
     * Pushes the current maxQuantity and destinationId into every group, then reloads the rows
     * once if any group reported a change.
     */
    fun validateAndNotify() {
        var anyIdChanged = false
        for (group in items) {
            // Both update calls run for every group, because neither is skipped by a
            // short-circuit.
            val vesselChanged = group.updateVesselId(startIndex)
            val batchChanged = group.updateBatchId(endIndex)
            if (vesselChanged || batchChanged) {
                anyIdChanged = true
            }
        }

        if (anyIdChanged) {
            reloadFields()
        }
    }

    /**
     * Sums the transferred volume over all groups; an empty field contributes 0.0. Example: a
     * standard vessel filled to "120" from a start of 30.0 gives 90.0, and another group with
     * transfer amount "45.5" gives 45.5, for a total of 135.5.
     */
    fun getTotalAmount(): Double {

        return items.sumOf {
            // For standard vessels the amount is the fill state minus its start volume; for other
            // vessels it is the entered transfer amount.
            if(it.vessel.isStandardVessel) {
                val value = it.fillState.stringValue
                if (!value.isEmpty())
                    value.toDouble() - it.fillState.start
                else
                    0.0
            }
            else {
                val value = it.transferAmount.stringValue
                if (!value.isEmpty())
                    // Unparseable transfer text counts as 0.0.
                    value.toDoubleOrNull() ?: 0.0
                else
                    0.0
            }
        }
    }

    override fun getActionButtonLabel() = getTitle()

    override fun getSectionTitle(number: Int) = groupTitle(number)

    override fun addNewGroupUnit() = createGroup()

    override fun usesHeaderMode() = false

    override fun applyState(field: FieldModel, baseAdapter: Boolean) {
        // The fragment's own side effects run before the base class handles the field.
        didUpdateField(field, baseAdapter)
        super.applyState(field, baseAdapter)
    }

    /** Shows a group's rows again once its vessel's details are known. */
    private fun refreshGroup(fragment: TransferDestinationModelFragment, fieldType: Int, position: Int, groupIndex: Int) {
        // Reloads every field and then scrolls to the adapter position captured when the edit
        // happened.
        fragment.reloadFields()
        fragment.recyclerView.scrollToPosition(position)
    }

    private fun groupIndexOf(field: FieldModel) = indexOfGroupContaining(field)

    /**
     * The slot index that didUpdateField switches on; the batch dialog's help action also sets it.
     */
    private fun focusedFieldIndex() = lastFieldIndex

    private fun selectFieldIndex(index: Int?) {
        lastFieldIndex = index
    }

    companion object {
        /**
         * Stores both values in the arguments bundle, where getErrorCount and hasInitialGroupItems
         * read them back.
         */
        fun newInstance(
            shouldAddInitialGroupItems: Boolean,
            pageIndex: Int
        ):TransferDestinationModelFragment {
            return TransferDestinationModelFragment().apply {
                arguments = Bundle().apply {
                    putBoolean("SHOULD_ADD_INITIAL_GROUP_ITEMS", shouldAddInitialGroupItems)
                    putInt("PAGE_INDEX", pageIndex)
                }
            }
        }
    }
}
