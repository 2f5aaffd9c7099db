/*
 * Runs the destinations page of a new fruit process, where each group on the page is one
 * destination taking a share of the process's total weight. The extraction is reached through the
 * listener cast to ProductCallback. setupRecyclerView copies the extraction's colour, total and
 * saved destinations in, and applyState and reloadFields write the group list back to
 * extraction.destinations after each change. applyState reacts to the edited slot: weight or rate
 * recomputes totals, a vessel may fetch its dip table asynchronously and offer to take over its
 * batch, dips reload values, and a fraction type may prefill the unassigned weight.
 * updateUnionColor and warnWeightMismatch handle changes arriving from outside the page.
 */
package com.ixrozo.norvano.fragments.newFruitProcess

import app.form.ProductCallback
import app.model2.Extraction
import app.model2.FieldModel
import app.model2.FieldValue
import app.model2.SimpleSearchResult
import app.model2.TransferFieldGroup
import app.model2.TransferFieldGroup.FieldSlot
import android.os.Bundle
import android.view.View
import com.ixrozo.norvano.DialogHelper
import com.ixrozo.norvano.DialogHelper.FieldFlag
import com.ixrozo.norvano.QuameNexRepository
import com.ixrozo.norvano.R
import com.ixrozo.norvano.fragments.common.BaseAddingGroupFieldsFragment
import com.ixrozo.norvano.formatDouble
import com.ixrozo.norvano.localizedString
import com.ixrozo.norvano.localizedText
import com.ixrozo.norvano.showFadingOverlay
import com.ixrozo.norvano.singleOrNull
import java.lang.ref.WeakReference

class NewFruitProcessDestFragment : BaseAddingGroupFieldsFragment<TransferFieldGroup>() {
    // The adding-groups page's hooks: a destination section per vessel, added from the process.
    override fun getActionButtonLabel(): String = localizedString(R.string.add_another_vessel)
    /**
     * Builds titles such as the localized destinations label followed by 2 for the second section.
     */
    override fun getSectionTitle(number: Int): String = "${localizedString(R.string.destinations)} $number"
    /**
     * The action button goes through the same path as the initial group, so nothing is added while
     * no extraction is available.
     */
    override fun addNewGroupUnit() = addInitialGroupItem()
    override fun usesHeaderMode() = false

    /** The page's groups, every one a destination. */
    @Suppress("UNCHECKED_CAST")
    private val groupItems: MutableList<TransferFieldGroup> get() = groups

    /** Shows again the rows of a group whose values changed (built again when its slots changed, e.g. a vessel's dips). */
    private fun refreshGroupField(fragment: NewFruitProcessDestFragment, fieldPosition: Int, scrollPosition: Int, groupIndex: Int) {
        fragment.updateGroupSlot(fieldPosition, scrollPosition, groupIndex)
    }

    val title: String = localizedString(R.string.new_fruit_process_destinations_title)

    /**
     * Holds the last colour pushed to the destinations; updateUnionColor compares against it to
     * decide whether every group must be recoloured.
     */
    private var unionColor: FieldValue = FieldValue.EmptyFieldValue()
    /**
     * Holds the total weight the destinations share; while it is null, the remaining-weight
     * prefill and the weight following in updateUnionColor are both skipped.
     */
    private var targetWeight: Double? = null
    private var editable: Boolean = false

    fun isEditable() = editable

    fun getErrorText(errorCount: Int): String {
        return localizedString(R.string.errors_with_destinations_count, errorCount)
    }

    /**
     * Resolved on every access, so it is null whenever the listener is not a ProductCallback, and
     * each use below then does nothing.
     */
    private val processFragment: ProductCallback? get() = listener as? ProductCallback
    private val process: Extraction? get() = processFragment?.extraction

    /**
     * Subtracts the weights already entered on the extraction's destinations from the target,
     * counting blank or non-numeric weights as 0; e.g. target 1000 with destinations holding 400
     * and 250 gives 350, while 1000 or more assigned gives null, as does a missing target or
     * extraction.
     */
    private fun computeRemainingWeight(): Double? {
        val target = targetWeight ?: return null
        val totalAssigned = process?.destinations
            ?.sumOf { it.weight.stringValue?.toDoubleOrNull() ?: 0.0 } ?: return null
        if (totalAssigned >= target) return null
        return target - totalAssigned
    }

    override fun applyState(field: FieldModel, isValidatable: Boolean) {
        // A field outside every group gives -1 and the call stops here, skipping the base handling
        // and the write-back as well.
        val groupIndex = indexOfField(field)
        if (groupIndex == -1)
            return

        pendingScrollPosition = groupIndex
        // Captured before any asynchronous work, so the fetch callback refreshes the row that had
        // focus when the change was made.
        val scrollPosition: Int? = focusedPosition

        val group = groupItems.getOrNull(groupIndex)
        if (group != null) {
            val fieldPosition = lastFieldIndex
            if (fieldPosition != null) {
                // lastFieldIndex is used as the edited row's position inside the group and is
                // mapped to a slot to choose the reaction.
                val position: FieldSlot = group.slotAt(fieldPosition)
                when (position) {
                    FieldSlot.Weight, FieldSlot.Rate-> {
                        group.updateRateTotal()
                    }
                    FieldSlot.Vessel -> {
                        group.onFieldChanged(field)
                        // Weak references keep the fetch callback from holding the fragment and
                        // group alive; if the fragment is gone when the callback runs, no row is
                        // refreshed.
                        val fragment = WeakReference(this)
                        val endpoint = group.vessel.details?.quameNexEndpoint

                        // Fetch the vessel's dip table first when it is still needed
                        val handle = if (group.vesselSelected && endpoint != null) {
                            val groupRef = WeakReference(group)
                            // On success the selection flag is cleared and values reload from the
                            // fetched table; otherwise values are cleared; either way the row is
                            // refreshed when a focused position was captured.
                            QuameNexRepository.fetchIfMissing(endpoint) { success ->
                                val liveGroup = groupRef.get()
                                if (liveGroup != null && success) {
                                    liveGroup.vesselSelected = false
                                    fragment.get()?.let {
                                        liveGroup.loadValues()
                                        if (scrollPosition != null) {
                                            it.refreshGroupField(it, fieldPosition, scrollPosition, groupIndex)
                                        }
                                    }
                                } else {
                                    fragment.get()?.let {
                                        liveGroup?.clearValues()
                                        if (scrollPosition != null) {
                                            it.refreshGroupField(it, fieldPosition, scrollPosition, groupIndex)
                                        }
                                    }
                                }
                            }
                        } else null

                        // With a handle, the overlay covers the fetch and the callback refreshes
                        // the row; without one, the row is refreshed right away.
                        if (handle != null) {
                            hostActivity.showFadingOverlay(handle)
                        } else if (scrollPosition != null) {
                            refreshGroupField(this, fieldPosition, scrollPosition, groupIndex)
                        }

                        // Offer to take over the batch already in the picked vessel
                        group.vessel.details?.batch?.let { item ->
                            val message = localizedText(R.string.picking_vessel_with_batch_dialog_text, item.name)
                            // Confirming copies the vessel's batch id and name into the group's
                            // batch field, drops its error flag and redraws the whole list;
                            // declining leaves the field as it was.
                            DialogHelper.buildConfirmDialog(
                                hostActivity,
                                localizedString(R.string.picking_vessel_with_batch_dialog_title),
                                localizedString(R.string.yes),
                                localizedString(R.string.no),
                                message,
                                positiveCallback = {
                                    val batch = group.batch
                                    batch.removeAttentionLevel(FieldFlag.Error)
                                    batch.searchResult =
                                        SimpleSearchResult(item.id, item.name)
                                    fastAdapter.notifyAdapterDataSetChanged()
                                },
                                negativeCallback = {

                                }
                            ).show()
                        }
                    }
                    FieldSlot.PreDip, FieldSlot.PostDip -> {
                        // Dip edits only recompute values; no row refresh is requested here.
                        group.loadValues()
                    }
                    FieldSlot.FractionType -> {
                        // Prefills the weight only for a fraction type whose rule uses weight
                        // calculation and an empty weight: with target 1000 and 600 already on
                        // other destinations, the field becomes formatDouble(400).
                        val remainingWeight = computeRemainingWeight()
                        val weightRule = group.fractionType?.weightRule
                        if (weightRule?.useWeightCalc == true && group.weight.isEmpty && remainingWeight != null) {
                            group.weight.stringValue = formatDouble(remainingWeight)
                        }
                        group.refreshDisplay()

                        // Clear volume error if volume field is already filled
                        if (!(group.transferVolume.isEmpty)) {
                            group.transferVolume.removeAttentionLevel(FieldFlag.Error)
                        }
                        if (scrollPosition != null) {
                            refreshGroupField(this, fieldPosition, scrollPosition, groupIndex)
                        }
                    }
                    else -> {
                    }
                }
            }
        }

        // The base handling runs after the slot reaction, and the group list is then written back
        // so the extraction sees the page's destinations.
        super.applyState(field, isValidatable)
        process?.destinations = groupItems
    }

    override fun setupRecyclerView(rootView: View?, savedInstanceState: Bundle?) {
        super.setupRecyclerView(rootView, savedInstanceState)

        // Runs after the base setup; with no extraction, the colour and target keep their defaults
        // and no groups are restored.
        process?.run {
            unionColor = unionParcelColorId
            targetWeight = totalAmount

            // Restore destinations already stored on the process
            if (destinations.isNotEmpty()) {
                // Stored destinations are appended to the page's groups as the same objects, so
                // later edits on the page change them directly.
                groupItems.addAll(destinations)
            }
        }
    }

    /**
     * Limits the mismatch warning to at most one dialog per fragment instance.
     */
    private var warningShown = false

    fun warnWeightMismatch(newWeight: Double) {
        if (warningShown) return
        // No warning is given when the new weight equals the extraction's current total.
        if (newWeight == process?.totalAmount) return
        val dests = process?.destinations ?: return
        // Counts destinations whose fraction rule uses weight calculation: none means no warning,
        // one warns only when its weight text differs from formatDouble(newWeight), and more than
        // one always warns.
        val weightCalcGroups = dests.filter { it.fractionType?.weightRule?.useWeightCalc == true }
        if (weightCalcGroups.size > 1) {
            // Several weight-calculated groups: always warn
        } else if (weightCalcGroups.size == 1) {
            val weightCalcGroup = weightCalcGroups.singleOrNull()
            val current = weightCalcGroup?.weight?.stringValue
            val expected = formatDouble(newWeight)
            if (current == expected) return // already correct, no warning needed
        } else {
            return
        }
        context?.let {
            DialogHelper.buildMessageDialog(
                it,
                localizedString(R.string.new_fruit_process_dest_weight_mismatch_warning_title),
                localizedString(R.string.new_fruit_process_dest_weight_mismatch_warning_message),
            ).show()
        }
        // Set once this point is reached, whether or not a context was available, so later calls
        // return at the first check.
        warningShown = true
    }

    /** A changed fruit weight or colour from the additives page reaches the destinations. */
    fun applyAdditiveChange(quantity: Double?, newUnionColorId: FieldValue) = updateUnionColor(quantity, newUnionColorId)

    fun updateUnionColor(weightParcelTotal: Double?, newUnionColorId: FieldValue) {
        val destinations = process?.destinations ?: return
        // Both comparisons treat null as a value, so a change from null to 500 counts as a weight
        // change and triggers a reload.
        val weightChanged = weightParcelTotal != targetWeight
        val colorChanged = unionColor != newUnionColorId
        val weightShouldRecalc = weightChanged || colorChanged

        if (colorChanged) {
            unionColor = newUnionColorId
            // A new colour is pushed to every destination, not only the edited one.
            for (dest in destinations) {
                dest.updateColorId(newUnionColorId)
            }
        }

        // Weight following needs both the old and new totals: from 1000 to 1200, a single
        // weight-calculated destination whose weight text is still formatDouble(1000) becomes
        // formatDouble(1200) and its rate total is recomputed; with two such destinations, or a
        // weight edited away from the old total, nothing changes.
        if (targetWeight != weightParcelTotal && targetWeight != null && weightParcelTotal != null) {
            val oldTarget = targetWeight!!

            // A single weight-calculated group still holding the old total follows the new one
            val weightCalcGroups = destinations.filter {
                it.fractionType?.weightRule?.useWeightCalc == true
            }

            val singleGroup = weightCalcGroups.singleOrNull()
            if (singleGroup != null && singleGroup.weight.stringValue == formatDouble(oldTarget)) {
                singleGroup.weight.stringValue = formatDouble(weightParcelTotal)
                singleGroup.updateRateTotal()
            }
        }
        // Stored on every call that reaches here, so the next call compares against this total.
        targetWeight = weightParcelTotal

        // A change of colour or weight reloads the page, which also writes the groups back to the
        // extraction through the override below.
        if (weightShouldRecalc) {
            reloadFields()
        }
    }

    fun addInitialGroupItem() {
        // New groups take their units, option lists and the current union colour from the
        // extraction; without an extraction nothing is added.
        process?.let {
            addGroup(
                TransferFieldGroup(
                    it.weightUnit,
                    it.volumeUnit,
                    it.extractionTypeOptions,
                    it.beverageTypeOptions,
                    it.unionParcelColorId
                )
            )
        }
    }

    override fun reloadFields() {
        super.reloadFields()
        // Writing back after every reload keeps extraction.destinations set to the list the page
        // shows.
        process?.destinations = groupItems
    }

    companion object {
        /**
         * The flags go into the arguments bundle, which Android keeps when the fragment is
         * recreated.
         */
        fun newInstance(shouldAddInitialGroupItems: Boolean, pageIndex: Int): NewFruitProcessDestFragment {
            val fragment = NewFruitProcessDestFragment()
            val bundle = Bundle()
            bundle.putBoolean("SHOULD_ADD_INITIAL_GROUP_ITEMS", shouldAddInitialGroupItems)
            bundle.putInt("PAGE_INDEX", pageIndex)
            fragment.arguments = bundle
            return fragment
        }
    }
}
