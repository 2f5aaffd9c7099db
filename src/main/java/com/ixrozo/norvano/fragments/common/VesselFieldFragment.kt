/*
 * Edits a list of dip field groups, each with vessel, pre-dip, post-dip and amount slots. The
 * groups come from the listener when the recycler view is set up, and more are added through the
 * action button. Choosing a vessel can start a dip-table fetch that shows an overlay; its callback
 * then refreshes the focused row through weak references. Amount entries are reformatted, and
 * vessel search results whose contentVolume is "0" are refused with an alert. onSetupViews must
 * fill the lateinit strings from the newInstance bundle before they are read, and each change in
 * group count is reported through onVesselSelected.
 */
package com.ixrozo.norvano.fragments.common

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.barrel3.Barrel
import app.dipping.AmountField
import app.dipping.DipFieldGroup
import app.dipping.DipFieldGroup.FieldSlot
import app.form.InputField
import app.form.ModeFormItem
import app.model2.FieldModel
import app.model2.FieldViewHolder5
import app.model2.SimpleSearchResult
import app.model2.StepsRowTaskHolder
import com.ixrozo.norvano.App
import com.ixrozo.norvano.DialogHelper
import com.ixrozo.norvano.QuameNexRepository
import com.ixrozo.norvano.R
import com.ixrozo.norvano.appendSpannedText
import com.ixrozo.norvano.formatNumberWithRounding
import com.ixrozo.norvano.localizedString
import com.ixrozo.norvano.setGoneWhen
import com.ixrozo.norvano.showFadingOverlay
import com.ixrozo.norvano.fragments.Header
import network.RequestHandle
import java.lang.ref.WeakReference

class VesselFieldFragment :
    BaseAddingGroupFieldsFragment<DipFieldGroup>() {

    /**
     * Label returned by getActionButtonLabel; it is empty when ADD_ITEM_TITLE is missing.
     */
    private lateinit var _addItemLayoutTitle: String

    private var shouldAddInitialItems: Boolean = false

    /**
     * String resource id that getSectionTitle formats with the group count.
     */
    private var summaryTitle: Int = -1

    /**
     * Only read by isReportingScroll and never reassigned here, so scroll reporting stays on.
     */
    private var allowEmptyGroup = true

    private lateinit var amountFieldName: String

    /**
     * Body text of the alert that isAllowed shows when it refuses an empty vessel.
     */
    private lateinit var emptyVesselErrorPrompt: String


    override fun shouldAddInitialGroup(): Boolean {
        return shouldAddInitialItems
    }

    /**
     * If the field has no group, or its group or slot cannot be found, return@run skips the slot
     * handling and the count report, but super.applyState still runs.
     */
    override fun applyState(field: FieldModel, findErrors: Boolean) {

        val groupIndex = indexOfField(field)
        // Captured before any fetch starts, so the callback refreshes the row that was focused
        // when the change was made, not whatever row has focus later.
        val itemPosition = focusedPosition
        run {
            if (groupIndex == -1) {
                return@run
            }

            val group = groups.getOrNull(groupIndex) ?: return@run
            val slot = currentSlot() ?: return@run
            var sync: RequestHandle? = null
            when (group.slotAt(slot)) {


                // The group takes the new field first, so its vessel details and endpoint reflect
                // the selection before the fetch decision is made.
                FieldSlot.Vessel -> {
                    group.onFieldChanged(field)
                    // Weak references keep the pending callback from holding the fragment or group
                    // alive after they are gone.
                    val weakSelf = WeakReference(this)
                    val quameNexEndpoint = group.vessel.details?.quameNexEndpoint
                    if (group.isDipEnabled && quameNexEndpoint != null) {
                        val weakGroup = WeakReference(group)
                        // Load the dip table, then refresh the slot; on failure clear its values (a lost group is left alone)
                        sync = QuameNexRepository.fetchIfMissing(quameNexEndpoint) { success ->
                            val liveGroup = weakGroup.get()
                            // On success with the group still alive, dipEnabled is turned off
                            // before the vessel info is applied. The row is refreshed only if the
                            // fragment still exists.
                            if (liveGroup != null && success) {
                                liveGroup.dipEnabled = false
                                val liveSelf = weakSelf.get() ?: return@fetchIfMissing
                                liveGroup.applyVesselInfo()
                                itemPosition?.let { liveSelf.updateGroupSlot(slot, it, groupIndex) }
                            } else {
                                val liveSelf = weakSelf.get() ?: return@fetchIfMissing
                                liveGroup?.clearValues()
                                itemPosition?.let { liveSelf.updateGroupSlot(slot, it, groupIndex) }
                            }
                        }
                    }
                    // When a handle came back, the overlay follows the request and the row refresh
                    // waits for the callback. With no handle, or with no fetch attempted, the row
                    // is refreshed right away.
                    if (sync != null) {
                        hostActivity.showFadingOverlay(sync)
                    } else {
                        itemPosition?.let { updateGroupSlot(slot, it, groupIndex) }
                    }
                }

                // Dip slots only recompute the group from its vessel info; no row refresh is
                // requested here.
                FieldSlot.PreDip, FieldSlot.PostDip -> {
                    group.applyVesselInfo()
                }

                // Only values that parse as a Double are rewritten. For example, "abc" stays as
                // typed, but its row is still redrawn.
                FieldSlot.Amount -> {
                    val amount = field.stringValue?.toDoubleOrNull()?.let {
                        formatNumberWithRounding(it)
                    }

                    amount?.let {
                        field.stringValue = amount
                    }

                    itemPosition?.let {
                        fastAdapter.notifyAdapterItemChanged(it)
                    }
                }

                else -> {
                }

            }
            // Reached for every slot type once a group and slot were found.
            getListener3()?.onVesselSelected(groups.size)
        }
        super.applyState(field, findErrors)
    }

    /**
     * Refuses only one case: a vessel slot whose search result carries contentVolume exactly "0".
     * A null or missing value, or "0.0", passes. Fields that are not Barrel fields, or that sit
     * outside any group, are always allowed.
     */
    override fun isAllowed(searchResult: SimpleSearchResult?, position: Int): Boolean {
        val field =
            (modelAdapter.getAdapterItem(position) as? ModeFormItem)?.model ?: return true
        if (field !is Barrel) {
            return true
        }
        val groupIndex = indexOfField(field)
        if (groupIndex == -1) {
            return true
        }
        val group = groups.getOrNull(groupIndex) ?: return true
        val slotPos = currentSlot() ?: return true
        val slot = group.slotAt(slotPos)

        when (slot) {
            FieldSlot.Vessel -> {
                val contentVolume = searchResult?.additionalDetails?.get("contentVolume") as String?

                if (contentVolume != "0") {
                    return true
                }

                // Shows the alert only while attached to an activity, but returns false in either
                // case.
                activity?.let {
                    DialogHelper.createAlert(
                        it,
                        localizedString(R.string.error_entering_vessel),
                        emptyVesselErrorPrompt
                    ).show()
                }

                return false

            }


            else -> {
                return true
            }
        }

    }

    /**
     * For amount fields, builds a numeric single-line editor seeded with the current value and
     * display text. It defaults to 0.0 and is bounded below by the field's amount. Any other row
     * falls back to super.
     */
    override fun getIcon(position: Int): InputField? {
        val field =
            (modelAdapter.getAdapterItem(position) as? ModeFormItem)?.model ?: return super.getIcon(
                position
            )

        val amountField = field as? AmountField ?: return super.getIcon(position)

        val currentAmount = amountField.stringValue
        val preFieldValue = amountField.displayText
        val inputField = InputField(
            currentAmount,
            preFieldValue,
            numeric = true,
            title = amountFieldName,
            multiline = false,
            customButtonText = ""
        )
        inputField.defaultValue = 0.0
        inputField.multiline = false
        inputField.numeric = true

        inputField.minValue = amountField.amount


        return inputField
    }

    /**
     * Returns the pager index stored under PAGE_INDEX. It is -1 without arguments and 0 when the
     * key is absent, because Bundle.getInt defaults to 0.
     */
    override fun getErrorCount(): Int {
        return arguments?.getInt("PAGE_INDEX") ?: -1
    }

    /**
     * summaryTitle likewise becomes 0, not -1, when arguments exist but lack SUMMARY_TITLE.
     */
    override fun onSetupViews() {
        _addItemLayoutTitle = arguments?.getString("ADD_ITEM_TITLE") ?: ""
        summaryTitle = arguments?.getInt("SUMMARY_TITLE") ?: -1
        amountFieldName = arguments?.getString("AMOUNT_FIELD_NAME") ?: ""
        emptyVesselErrorPrompt = arguments?.getString("EMPTY_VESSEL_ERROR_PROMPT") ?: ""
        shouldAddInitialItems = arguments?.getBoolean("SHOULD_ADD_INITIAL_GROUP_ITEMS") ?: false
    }

    override fun usesHeaderMode(): Boolean = false

    override fun getActionButtonLabel(): String {
        return _addItemLayoutTitle
    }

    /**
     * Groups from the listener are appended after super sets up the list, each with its amount
     * field renamed. The list is new, but the group objects are the listener's own.
     */
    override fun setupRecyclerView(rootView: View?, savedInstanceState: Bundle?) {
        super.setupRecyclerView(rootView, savedInstanceState)
        getVessels()?.forEach {
            it.amount.fieldName = amountFieldName
            groups.add(it)
        }

    }

    override val isReportingScroll: Boolean
        get() = allowEmptyGroup


    /**
     * The chevron is hidden on every StepsRowTaskHolder row. Only pre-dip and post-dip rows are
     * relabelled, and only when the item tag is a map with Int sectionNumber and index entries.
     */
    override fun bindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int, payloads: List<Any>) {
        super.bindViewHolder(viewHolder, position, payloads)
        if (viewHolder !is StepsRowTaskHolder) {
            return
        }
        viewHolder.chevron.setGoneWhen(true)
        val modelItem = modelAdapter.getAdapterItem(position) as? ModeFormItem ?: return
        val groupIndex = (modelItem.tag as? Map<*, *>)?.get("sectionNumber") as? Int ?: return
        val group = groups.getOrNull(groupIndex) ?: return
        val slotPosition = (modelItem.tag as? Map<*, *>)?.get("index") as? Int ?: return
        val field = modelItem.model


        val slot = group.slotAt(slotPosition)

        if (slot == FieldSlot.PostDip || slot == FieldSlot.PreDip) {
            val fieldValue = field.stringValue
            val fieldIsEmpty = field.isEmpty

            val spannableStringBuilder = SpannableStringBuilder()
            spannableStringBuilder.append(fieldValue)


            // Picks the pre-dip or post-dip result to match the row; the suffix is skipped when
            // the field is empty or the result text is null or empty.
            val dipResult =
                (if (slot == FieldSlot.PreDip) group.dipResult.preDipResult else group.dipResult.postDipResult).text

            // Append the dip result as a smaller, coloured suffix
            if (!fieldIsEmpty && dipResult != null && dipResult.isNotEmpty()) {
                // The group's overall result text is passed as the second format argument, or
                // empty when null.
                val dipResultText = group.dipResult.text ?: ""
                appendSpannedText(
                    spannableStringBuilder,
                    " (${localizedString(R.string.dip_result, dipResult, dipResultText)})",
                    ForegroundColorSpan(
                        ContextCompat.getColor(
                            App.compositionRoot,
                            R.color.jet
                        )
                    ),
                    RelativeSizeSpan(0.7f)
                )
            }

            // Keeps the value and its suffix on one line.
            viewHolder.label.maxLines = 1
            viewHolder.label.text = spannableStringBuilder
        }
    }

    private fun getVesselField(): FieldModel? {
        return getListener3()?.field
    }

    private fun getListener3(): IVesselFieldFragmentListener? {
        return listener as? IVesselFieldFragmentListener
    }

    /**
     * Keeps only DipFieldGroup entries; returns null when the listener is not an
     * IVesselFieldFragmentListener.
     */
    private fun getVessels(): MutableList<DipFieldGroup>? {
        return getListener3()?.vessels?.filterIsInstance<DipFieldGroup>()?.toMutableList()
    }

    private fun getListenerTitle(): String {
        return getListener3()?.vesselName ?: ""
    }

    /**
     * A group counts as non-empty when its vessel field is not empty; the amount is not checked.
     */
    fun getNonEmptyGroups(): List<DipFieldGroup> {
        return groups.filter {
            !it.vessel.isEmpty
        }
    }

    /**
     * Sums amounts that parse as Double, with others counting 0. For example, amounts "2.5", "abc"
     * and null give 2.5.
     */
    fun getTotalAmount(): Double {
        var total = 0.0
        getNonEmptyGroups().forEach {
            total += it.amount.stringValue?.toDoubleOrNull() ?: 0.0
        }
        return total
    }

    override fun getSectionTitle(count: Int): String {
        return localizedString(summaryTitle, count)
    }

    fun notifyCountChanged() {
        getListener3()?.onVesselSelected(groups.size)
    }

    /**
     * After super rebuilds the list, the vessel picker goes at position 0 and a header with
     * identifier -3000 at position 1. This happens only when the field offers more than one
     * option; with zero or one option, neither is added.
     */
    override fun reloadFields() {
        super.reloadFields()
        val field = getVesselField()
        if (field != null && field.availableOptions.size > 1) {
            modelAdapter.add(
                0,
                ModeFormItem(
                    field,
                    FieldViewHolder5.ViewMode.Compact
                )
            )
            modelAdapter.add(1, Header("", paddingTop = 0).apply { identifier = -3000 })
        }
        getListener3()?.onVesselSelected(groups.size)
    }

    /**
     * The new group's unit is the listener's vesselName, or empty when there is none.
     */
    override fun addNewGroupUnit() {
        val newVessel = DipFieldGroup(
            unit = getListenerTitle(),
            amountFieldName = amountFieldName
        )
        addGroup(newVessel)
        getListener3()?.onVesselSelected(groups.size)
    }

    companion object {

        /**
         * The bundle keys must match those read in onSetupViews and getErrorCount.
         */
        fun newInstance(
            shouldAddInitialItems: Boolean,
            addItemLayoutTitle: String,
            summaryTitle: Int,
            amountFieldName: String,
            emptyVesselErrorPrompt: String,
            pagerIndex: Int
        ): VesselFieldFragment {
            val fragment =
                VesselFieldFragment()
            val bundle = Bundle()
            bundle.putBoolean("SHOULD_ADD_INITIAL_GROUP_ITEMS", shouldAddInitialItems)
            bundle.putString("ADD_ITEM_TITLE", addItemLayoutTitle)
            bundle.putInt("SUMMARY_TITLE", summaryTitle)
            bundle.putString("AMOUNT_FIELD_NAME", amountFieldName)
            bundle.putString("EMPTY_VESSEL_ERROR_PROMPT", emptyVesselErrorPrompt)
            bundle.putInt("PAGE_INDEX", pagerIndex)
            fragment.arguments = bundle
            return fragment
        }
    }
}
