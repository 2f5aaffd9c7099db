/*
 * Drives the press operation screen, whose three tabbed pages hold source vessels, additives and
 * destination vessels. The PressOperation arrives in the launching intent and is loaded by
 * loadOperation; after that, most properties read either from operationData or from whichever page
 * fragments the pager has already created. Those fragment getters yield null until a page exists,
 * so every derived value falls back to zero, empty or null. On submit, onFilesSubmitted copies
 * each page's data into operationData and then calls subscribeFetchResult, which sends it through
 * ApiClient.savePress; that order matters because the save reads operationData.
 */
package com.ixrozo.norvano.activity

import android.content.Context
import android.content.Intent
import com.ixrozo.norvano.ApiClient
import com.ixrozo.norvano.DialogHelper
import com.ixrozo.norvano.R
import com.ixrozo.norvano.getLocalizedQuantityString
import com.ixrozo.norvano.getLocalizedString
import com.ixrozo.norvano.getQuantityHtmlString
import com.ixrozo.norvano.formatNumberWithRounding
import com.ixrozo.norvano.fragments.IAdditiveListener
import com.ixrozo.norvano.fragments.NewAdditiveFragment
import com.ixrozo.norvano.fragments.common.IVesselFieldFragmentListener
import com.ixrozo.norvano.fragments.common.VesselFieldFragment
import com.ixrozo.norvano.fragments.press.ITransferDestinationModelFragmentListener
import com.ixrozo.norvano.fragments.press.TransferDestinationModelFragment
import app.dipping.DipFieldGroup
import app.item.DetailItem
import app.item.TitleItem
import app.labels.ListType
import com.ixrozo.norvano.BaseModel
import app.ui.list.LossRowItem
import app.ui.list.SubmitSummaryItem
import app.main.OperationActivity
import app.model2.FieldModel
import app.model2.OperationType
import app.model2.PickListItem
import app.pager.PressPagerAdapter
import app.pager.PressPagerAdapter.PressPage
import operation.press.PressOperation
import app.tabs.MapFragmentPagerAdapter
import com.mikepenz.fastadapter.GenericItem
import com.ixrozo.norvano.fragments.getItemCount
import com.ixrozo.norvano.fragments.resetWith
import app.ui.setVisibilities
import java.lang.ref.WeakReference
import kotlin.math.abs
import com.ixrozo.norvano.ResourceUtils

class PressActivity : OperationActivity<PressOperation>(), IVesselFieldFragmentListener, IAdditiveListener, ITransferDestinationModelFragmentListener {
    companion object {
        /**
         * The extra keys here must match the ones loadOperation reads; a mismatch makes
         * loadOperation throw because the operation extra comes back null.
         */
        fun newIntent(context: Context, pressOperation: PressOperation, vesselCode: String?): Intent {
            return Intent(context, PressActivity::class.java).apply {
                putExtra("LIVE_OPERATION_DATA", pressOperation)
                putExtra("KEY_VESSEL_CODE", vesselCode)
            }
        }
    }

    private var readOnly = false
    /**
     * Position of the chosen loss reason in lossReason.availableOptions. At 0, onAddClicked first
     * tries to restore the previously saved reason, so 0 serves as both the first option and the
     * not-yet-chosen state.
     */
    private var selectedIndex = 0

    override val isTabbed = true

    /**
     * Derived from the class name, so "VesselFieldFragment" becomes "VesselFieldTab"; renaming the
     * fragment class changes this tag.
     */
    override val firstTabTag: String
        get() = VesselFieldFragment::class.java.simpleName.replace("Fragment", "Tab")

    override val selectedItems = mutableListOf<PickListItem>()
    override val pendingItems = mutableListOf<BaseModel>()

    /**
     * The fragment getters below index this adapter's instantiated fragments by PressPage ordinal,
     * so page order here must match the PressPage constants.
     */
    override val pagerAdapter: MapFragmentPagerAdapter = PressPagerAdapter(fragmentManager)
    override val requiredPermission: OperationType
        get() = OperationType.PressMust
    override val actionBarTitle = ResourceUtils.getLocalizedString(R.string.file_title_press)
    override val summaryTitle: String
        get() = ResourceUtils.getLocalizedString(R.string.press_title)
    override val field: FieldModel?
        get() = operationData.press

    override val additiveQuantity: Double
        get() = vesselFragment?.getTotalAmount() ?: 0.0

    override val isReadOnly: Boolean
        get() = readOnly

    override val availableOptions: List<PickListItem>
        get() = operationData.beverageTypeOptions

    override val transferItems: List<PickListItem>
        get() = operationData.barrelFillTypeOptions

    override val destinations: List<PickListItem>
        get() = operationData.extractionTypeOptions

    override val sourceOptions: List<PickListItem>
        get() = operationData.taxClassOptions

    override val subtitle: String?
        get() {
            // Yields null when currentIndex is outside the PressPage constants instead of
            // throwing.
            return PressPage.values().getOrNull(currentIndex)?.getTitle()
        }

    override val destinationName: String
        get() = operationData.getSourceVesselName()

    override val vessels: List<DipFieldGroup>
        get() {
            val group = DipFieldGroup.fromOperation(operationData.sourceVessel)
            // Holds at most one group, built from the single sourceVessel, or is empty when
            // fromOperation returns null.
            return if (group == null) arrayListOf() else mutableListOf(group)
        }

    // Limit shared by every selected vessel, or null when they differ
    override val maxQuantity: Int?
        get() = vesselFragment?.let { fragment ->
            val items = fragment.getNonEmptyGroups()
            items.firstOrNull()?.vessel?.details?.maxQuantity?.let { result ->
                val index = items.indexOfFirst { it.vessel.details?.maxQuantity != result }
                // For example, limits 50 and 50 give 50, and 50 and 60 give null. If the first
                // vessel has no details or no limit, the result is null before any comparison.
                if (index == -1) result else null
            }
        }
    override val vesselName: String?
        get() = operationData.getSourceVesselName()

    override val tabs: List<Int>
        get() = listOf(
                R.drawable.ic_barrel,
                R.drawable.ic_additive,
                R.drawable.ic_barrel_arrow
        )

    override fun loadOperation(isSavedInstanceState: Boolean) {
        // The isSavedInstanceState flag is not consulted, so the operation always comes from the
        // intent extra.
        operationData = intent.getParcelableExtra<PressOperation>("LIVE_OPERATION_DATA")
                ?: throw DataHolder.ConfigStorageErrors.ActivityInitException
        setHeaderText(intent.getStringExtra("KEY_VESSEL_CODE"))
    }

    override fun onAddClicked() {
        val availableOptions = operationData.lossReason?.availableOptions
                ?: listOf()

        val items = availableOptions.map { it.name }
        // Preselection only runs while the index is 0. It matches the saved reason by name and
        // leaves the index at 0 when no option has that name.
        if (selectedIndex == 0) {
            val selectedOption = operationData.lossReason?.selectedValues?.getOrNull(0)

            if (selectedOption != null) {
                val index = availableOptions.indexOfFirst { it.name == selectedOption.name }
                if (index != -1) {
                    selectedIndex = index
                }
            }
        }
        DialogHelper.showSingleChoice(this,
                ResourceUtils.getLocalizedString(R.string.select_loss_reason),
                items.toTypedArray(),
                selectedItem = selectedIndex,
                positive = { selected ->
                    selectedIndex = selected.first
                    operationData.lossReason?.selectedValues = listOf(availableOptions[selectedIndex])
                    summaryFragment?.updateSummaryText(selected.second)
                })
                .show()
    }

    // Barrel state shared by every selected vessel, or null when they differ
    override val destinationType: PickListItem?
        get() = vesselFragment?.let { fragment ->
            val items = fragment.getNonEmptyGroups()
            items.firstOrNull()?.vessel?.details?.barrelState?.let { result ->
                val index = items.indexOfFirst { it.vessel.details?.barrelState?.id != result.id }
                // Barrel states are compared by id, not by object identity, so equal states from
                // different vessels still count as shared.
                if (index == -1) result else null
            }
        }

    // Tax class shared by every selected vessel, or null when they differ
    override val destinationId: Int?
        get() = vesselFragment?.let { fragment ->
            val items = fragment.getNonEmptyGroups()
            items.firstOrNull()?.vessel?.details?.taxClassId?.let { result ->
                val index = items.indexOfFirst { it.vessel.details?.taxClassId != result }
                if (index == -1) result else null
            }
        }

    /**
     * A new source selection changes the total amount, so the label is rebuilt, the additive page
     * is reset and the destination page is revalidated against it.
     */
    override fun onVesselSelected(count: Int) {
        captionLabel.text = ResourceUtils.getLocalizedQuantityString(R.plurals.vessels_selected, count, count)
        labelView.text = ResourceUtils.getLocalizedString(R.string.transfer_label,
                formatNumberWithRounding(additiveQuantity),
                operationData.getSourceVesselName())
        additiveFragment?.resetWith {}
        destinationFragment?.validateAndNotify()
    }

    private fun subscribeFetchResult() {
        // The weak reference keeps the network callback from holding the activity. The result is
        // dropped when the activity is gone or finishing.
        val activity = WeakReference(this)
        ApiClient.savePress(operationData) { _, error ->
            activity.get()?.takeIf { !it.isFinishing }?.apply {
                if (error != null) {
                    // The summary fragment handles the error, and the success path below is
                    // skipped.
                    summaryFragment?.finishWithDefaults(error)
                    return@apply
                }
                showSubmitCompleteFragment {
                    val value = Intent().apply { putExtra("FETCH_PRODUCT", true) }
                    // Result code 100 with FETCH_PRODUCT set to true is handed back to the caller
                    // when the completion screen finishes.
                    setResult(100, value)
                }
            }
        }
    }

    override fun getSummaryItemsList(): MutableList<GenericItem>? = summaryItemsList

    /**
     * Renaming the JVM getter avoids a signature clash, because this property's default getter
     * would be getSummaryItemsList(), the same as the overriding function above.
     */
    @get:JvmName("summaryItemsValue")
    private val summaryItemsList: MutableList<GenericItem>
        get() {
            // Rows appear only for pages already instantiated. The page strings are PressPage
            // constant names, which onTextSubmitted turns back into pages with valueOf.
            val items = arrayListOf<GenericItem>()
            val vesselCount = vesselFragment?.getNonEmptyGroups()?.size ?: 0
            val vesselAmount = vesselFragment?.getTotalAmount() ?: 0.0
            if (vesselFragment != null) {
                items.add(SubmitSummaryItem(DetailItem(
                        icon = R.drawable.ic_barrel_filling,
                        info = ResourceUtils.getQuantityHtmlString(
                                R.plurals.to_items, vesselCount, vesselCount,
                                formatNumberWithRounding(vesselAmount),
                                operationData.getSourceVesselName()
                        ).trim(),
                        page = "PressVesselSelection")))
            }
            additiveFragment?.let {
                items.add(SubmitSummaryItem(DetailItem(
                        icon = R.drawable.ic_action_additives,
                        info = ResourceUtils.getQuantityHtmlString(
                                R.plurals.item_or_items, it.getItemCount(), it.getItemCount()
                        ).trim(),
                        canEdit = true,
                        page = "Addition")))
            }
            val destinationCount = destinationFragment?.items?.size ?: 0
            val destinationAmount = destinationFragment?.getTotalAmount() ?: 0.0
            if (destinationFragment != null) {
                items.add(
                        SubmitSummaryItem(
                                DetailItem(
                                        icon = R.drawable.ic_barrel,
                                        info = ResourceUtils.getQuantityHtmlString(
                                                R.plurals.to_items,
                                                destinationCount,
                                                destinationCount,
                                                formatNumberWithRounding(destinationAmount),
                                                operationData.getSourceVesselName()
                                        ).trim(),
                                        canEdit = true,
                                        page = "VesselDestination"
                                ))
                )
            }
            // For example, 100.0 in the sources and 95.0 in the destinations give 5.0 and the "too
            // much" text with 5. Sources of 90.0 against 100.0 give -10.0 and the "too little"
            // text with 10. Equal totals add no loss row, since the comparison is exact.
            val finalDifference = vesselAmount - destinationAmount

            if (finalDifference != 0.0) {
                val finalLabel = if (finalDifference > 0) {
                    ResourceUtils.getLocalizedString(
                            R.string.summary_too_much,
                            formatNumberWithRounding(abs(finalDifference)),
                            operationData.getSourceVesselName()
                    )
                } else {
                    ResourceUtils.getLocalizedString(
                            R.string.summary_too_little,
                            formatNumberWithRounding(abs(finalDifference)),
                            operationData.getSourceVesselName()
                    )
                }
                // The loss row shows the selected loss reason's name, or an empty value when none
                // is chosen yet.
                items.add(LossRowItem(TitleItem(label = finalLabel, value = operationData.lossReason?.selectedValues?.firstOrNull()?.name ?: "")))
            }
            return items
        }

    /**
     * The safe cast yields null when that slot holds no fragment of this type, which is why
     * callers treat every page as optional.
     */
    private val additiveFragment: NewAdditiveFragment?
        get() = pagerAdapter.getInstantiatedFragments()[PressPage.Addition.ordinal] as? NewAdditiveFragment


    private val vesselFragment: VesselFieldFragment?
        get() = pagerAdapter.getInstantiatedFragments()[PressPage.PressVesselSelection.ordinal] as? VesselFieldFragment


    private val destinationFragment: TransferDestinationModelFragment?
        get() = pagerAdapter.getInstantiatedFragments()[PressPage.VesselDestination.ordinal] as? TransferDestinationModelFragment


    override fun setupPager() {
        super.setupPager()
        setVisibilities(Pair(floatButton, true))
    }

    /**
     * Positions follow the tab order in tabs: sources, then additives, then destinations. Any
     * other position has no list type.
     */
    override fun listTypeAt(position: Int): ListType? {
        return when (position) {
            0 -> ListType.Sources
            1 -> ListType.Additives
            2 -> ListType.Destinations
            else -> null
        }
    }

    override fun onFilesSubmitted(confirmedExceptions: Set<*>) {
        super.onFilesSubmitted(confirmedExceptions)

        // Pages that were never instantiated leave the matching operationData field as it was
        // loaded.
        vesselFragment?.let { listener ->
            operationData.sourceVessels = listener.getNonEmptyGroups()
        }

        additiveFragment?.let { listener ->
            operationData.additives = listener.rateGroups()
        }

        destinationFragment?.let { listener ->
            operationData.destinations = listener.items
        }

        // The save runs only after all three copies, so it sends the latest page state.
        subscribeFetchResult()
    }

    override fun onTextSubmitted(text: String) {
        // valueOf throws IllegalArgumentException for any text that isn't exactly a PressPage
        // constant name.
        val mode = PressPage.valueOf(text).getMode()
        navigateToPage(mode)
    }

    override fun onSegmentValidated() {
        super.onSegmentValidated()
        additiveFragment?.apply {
            // Segment 1 is the additive tab. It is highlighted when at least one rate group
            // reports warnings and cleared otherwise.
            segmentedControl.setSegmentHighlight(1, this.rateGroups().firstOrNull { it.hasWarnings() } != null)
        }
    }
}
