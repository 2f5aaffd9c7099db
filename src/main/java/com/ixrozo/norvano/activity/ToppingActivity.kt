/*
 * Runs a two-tab topping operation, with source vessels edited on tab 0 and destination vessels
 * picked on tab 1. The ToppingOperation comes in through the intent built by createIntent and is
 * unpacked in loadOperation. Both tab fragments are looked up by VesselTab ordinal in the pager
 * adapter's instantiated fragments, so any method here may find either one absent.
 * goNextOrValidate checks the tabs and compares source amount with destination volume.
 * onFilesSubmitted copies the fragments' results into the operation before submitOperation sends
 * it through ApiClient.
 */
package com.ixrozo.norvano.activity

import android.content.Context
import android.content.Intent
import android.os.Parcelable
import com.ixrozo.norvano.ApiClient
import com.ixrozo.norvano.DialogHelper
import com.ixrozo.norvano.R
import com.ixrozo.norvano.fragments.IOperationValidator
import com.ixrozo.norvano.fragments.common.IVesselFieldFragmentListener
import com.ixrozo.norvano.fragments.common.IVesselSelectionOperationListener
import com.ixrozo.norvano.fragments.common.VesselFieldFragment
import com.ixrozo.norvano.fragments.common.VesselSelectionFragment
import com.ixrozo.norvano.getLocalizedQuantityString
import com.ixrozo.norvano.getLocalizedString
import com.ixrozo.norvano.getQuantityHtmlString
import app.item.DetailItem
import app.labels.ListType
import app.ui.list.SubmitSummaryItem
import app.main.OperationActivity
import app.model2.FieldModel
import app.model2.Operation
import app.model2.OperationType
import app.operation.VesselUnitModel
import app.pager.VesselPagerAdapter
import app.tabs.MapFragmentPagerAdapter
import app.dipping.ToppingOperation
import app.ui.setVisibilities
import app.dipping.DipFieldGroup
import com.mikepenz.fastadapter.GenericItem
import java.lang.ref.WeakReference
import com.ixrozo.norvano.formatNumberWithRounding

/**
 * Topping operation screen:
 *   Tab 0 – source vessels (vessel field fragment)
 *   Tab 1 – destination vessels (selection fragment)
 */
class ToppingActivity : OperationActivity<Operation>(), IVesselSelectionOperationListener, IVesselFieldFragmentListener {

    override fun getViewType(): IVesselSelectionOperationListener.VesselViewType =
        IVesselSelectionOperationListener.VesselViewType.Uneditable
    /**
     * No single field model or vessel group list is supplied; data comes from operationData and
     * the tab fragments instead.
     */
    override val field: FieldModel? = null
    val enabled = true
    override val isTabbed = true
    override val vessels: List<DipFieldGroup> = ArrayList()
    /**
     * Lazy, so the adapter is built on first access rather than at construction.
     */
    private val fragmentAdapter by lazy { VesselPagerAdapter(fragmentManager) }
    override val pagerAdapter: MapFragmentPagerAdapter
        get() = fragmentAdapter
    override val actionBarTitle: String get() = getLocalizedString(R.string.operation)
    /**
     * Unlike actionBarTitle, this is evaluated once when the activity object is constructed, not
     * on each read.
     */
    val operationTitle: String = getLocalizedString(R.string.topping)
    override val summaryTitle: String get() = headerText.orEmpty()
    /**
     * Gives null when currentIndex has no matching VesselTab entry.
     */
    override val subtitle: String? get() = VesselPagerAdapter.VesselTab.entries.getOrNull(currentIndex)?.getTitle()
    override fun getOperationType(): OperationType = OperationType.Topping
    /**
     * Both casts assume loadOperation has already put a ToppingOperation into operationData.
     */
    override val vesselName: String get() = (operationData as ToppingOperation).vesselName
    override fun getVesselUnits(): List<VesselUnitModel> = (operationData as ToppingOperation).toppingToVessels

    override fun getVesselCode() = headerText

    /**
     * A value of -1 means no pending scroll position; applyPendingSelection acts only when this is
     * set and refreshPending is true.
     */
    private var pendingTabIndex = -1
    private var refreshPending = false

    override fun setupPager() {
        super.setupPager()
        setVisibilities(
            separatorView to true,
            labelView to true,
            floatButton to true
        )
    }

    /**
     * For example, "VesselFieldFragment" becomes "VesselFieldTab".
     */
    override val firstTabTag: String get() {
        return VesselFieldFragment::class.java.simpleName.replace("Fragment", "Tab")
    }

    companion object {
        /**
         * The extra keys must match the ones loadOperation reads back.
         */
        fun createIntent(context: Context, toppingOperation: ToppingOperation, vesselTitle: String?) =
            Intent(context, ToppingActivity::class.java).apply {
                putExtra("LIVE_OPERATION_DATA", toppingOperation)
                putExtra("KEY_VESSEL_CODE", vesselTitle)
            }
    }

    /**
     * The index is passed twice, once to choose the plural form and once as the formatted number.
     */
    override fun onVesselSelected(index: Int) {
        captionLabel.text =
            getLocalizedQuantityString(R.plurals.vessels_selected_label, index, index)
    }

    /**
     * Any index other than 0 or 1 maps to null.
     */
    override fun getStatusFor(tabIndex: Int) =
        when (tabIndex) {
            0 -> ListType.Sources
            1 -> ListType.Destinations
            else -> null
        }

    override val tabs: List<Int> get() = listOf(R.drawable.ic_as_source, R.drawable.ic_as_dest)

    /**
     * valueOf throws IllegalArgumentException unless the text is exactly a VesselTab name, and
     * every tab other than ToppingSource leads to index 1.
     */
    override fun onTextSubmitted(text: String) {
        val tab = VesselPagerAdapter.VesselTab.valueOf(text)
        val tabIndex = if (tab == VesselPagerAdapter.VesselTab.ToppingSource) 0 else 1
        transitionStep(tabIndex)
    }

    /**
     * Blocks choosing a vessel that already backs a non-empty source group, matched by id. When
     * the source fragment isn't instantiated the list is empty, so every vessel passes.
     */
    override fun canSelectVessel(vesselUnitModel: VesselUnitModel): Boolean {
        val selected = getSourceFragment()?.getNonEmptyGroups().orEmpty()
        return selected.indexOfFirst { it.vessel.searchResult?.id == vesselUnitModel.vessel.id } == -1
    }

    /**
     * The superclass handles the page change first, then the current tab's labels are refreshed
     * before any pending scroll is applied.
     */
    override fun onPageChanged(isVisible: Boolean) {
        super.onPageChanged(isVisible)
        refreshCurrentTab()
        applyPendingSelection()
    }

    /**
     * Builds at most two rows, one per instantiated fragment. For 3 non-empty source groups
     * totalling 12.5, the source row uses the plural for 3, the rounded total and the first
     * group's unit, or an empty unit if there are no groups.
     */
    override fun getSummaryItemsList(): MutableList<GenericItem>? {
            val items = mutableListOf<GenericItem>()
            getSourceFragment()?.also { fragment ->
                val count = fragment.getNonEmptyGroups().size
                val message =
                    getQuantityHtmlString(
                        R.plurals.select_barrel_items_label,
                        count, count, formatNumberWithRounding(fragment.getTotalAmount()),
                        fragment.getNonEmptyGroups()
                            .firstOrNull()?.amount?.unit ?: ""
                    ).trim()
                items.add(
                    SubmitSummaryItem(
                        DetailItem(
                            R.drawable.ic_source,
                            message,
                            tag = "ToppingSource"
                        )
                    )
                )
            }
            // The destination row shows only the selected vessel count, which both picks the
            // plural and fills it.
            getDestFragment()?.also { fragment ->
                val total = fragment.getSelectedVesselCount()
                val message = getQuantityHtmlString(
                    R.plurals.select_dest_label,
                    total,
                    total
                ).trim()
                items.add(
                    SubmitSummaryItem(
                        DetailItem(
                            R.drawable.ic_dest,
                            message,
                            tag = "ToppingDest"
                        )
                    )
                )
            }
            return items
        }

    /**
     * The safe cast yields null when that slot is empty or holds a different fragment type.
     */
    private fun getSourceFragment() =
        pagerAdapter.getInstantiatedFragments()[VesselPagerAdapter.VesselTab.ToppingSource.ordinal] as? VesselFieldFragment

    private fun getDestFragment() =
        pagerAdapter.getInstantiatedFragments()[VesselPagerAdapter.VesselTab.ToppingDest.ordinal] as? VesselSelectionFragment

    /**
     * Reads count and volume from the destination fragment and does nothing if it isn't
     * instantiated.
     */
    override fun onSelectionCleared() {
        getDestFragment()?.also { fragment ->
            val total = fragment.getSelectedVesselCount()
            val quantity = fragment.getSelectedVolume()
            captionLabel.text =
                getLocalizedQuantityString(R.plurals.vessels_selected_label, total, total)
            labelView.text = getLocalizedString(
                R.string.select_dest_data_label, formatNumberWithRounding(quantity),
                fragment.getFirstVesselDescription()
            )
        }
    }

    /**
     * The superclass runs first, then the source groups and destination pick list are written into
     * the operation. A missing fragment leaves its field as it was.
     */
    override fun onFilesSubmitted(confirmedExceptions: Set<*>) {
        super.onFilesSubmitted(confirmedExceptions)
        getSourceFragment()?.also { source ->
            operationData.let { it as ToppingOperation }
                .toppingFromVessels = source.getNonEmptyGroups().toMutableList()
        }
        getDestFragment()?.also { dest ->
            operationData.let { it as ToppingOperation }
                .allToppingToVessel = dest.buildPickList()
        }
        submitOperation()
    }

    /**
     * The !! throws if the operation extra is absent. Each destination entry is marked selected
     * only when its vessel type code maps to Barrel, and every other entry is cleared.
     */
    override fun loadOperation(refresh: Boolean) {
        headerText = intent.getStringExtra("KEY_VESSEL_CODE")
        operationData = intent.getParcelableExtra<ToppingOperation>("LIVE_OPERATION_DATA")!!
        (operationData as ToppingOperation).toppingToVessels.forEach { entry ->
            entry.isSelected = VesselUnitModel.VesselType.fromApiName(entry.vesselType.code) ==
                    VesselUnitModel.VesselType.Barrel
        }
    }

    /**
     * Matches by equality against each fragment, so a current fragment that is neither tab
     * triggers nothing.
     */
    private fun refreshCurrentTab() {
        when (currentFragment) {
            getSourceFragment() -> {
                getSourceFragment()?.notifyCountChanged()
            }

            getDestFragment() -> {
                onSelectionCleared()
            }
        }
    }

    override fun goNextOrValidate() {
        val activity = WeakReference(this).get() ?: return
        val sourceFragment = getSourceFragment()
        val sourceBarrels = sourceFragment?.getNonEmptyGroups().orEmpty()
        val destFragment = getDestFragment()
        val destVessels = destFragment?.getSelectedVessels().orEmpty()
        // If a tab fails validation and its fragment exists, its errors are shown and the method
        // stops. An invalid tab whose fragment is not instantiated does not block the
        // checks below.
        val invalidIndex = findFirstInvalidIndex()
        // Validation errors from the first invalid tab take priority over the amount comparison
        // below.
        if (invalidIndex != -1) {
            val fragment = pagerAdapter.getInstantiatedFragments()[invalidIndex]
            if (fragment != null) {
                (fragment as? IOperationValidator)?.showErrors()
                return
            }
        }
        // Without both fragments there is nothing to compare, so the method returns with no
        // message.
        sourceFragment ?: return
        destFragment ?: return
        val totalAmount = sourceFragment.getTotalAmount()
        // Example: sources total 10 and destinations need 12. If no destination vessel is also a
        // source, the operation note is shown; otherwise the warning dialog appears.
        if (totalAmount < destFragment.getSelectedVolume()) {
            val locationTitles =
                sourceBarrels.mapNotNull { it.vessel.searchResult?.id }
            val matchingCount =
                destVessels.count { locationTitles.contains(it.vessel.id) }
            if (matchingCount == 0) {
                showOperationNote()
                return
            }
            val message = getLocalizedString(R.string.destination_vessel_larger_label)
            val title = getLocalizedString(R.string.warning)
            DialogHelper.infoDialog(activity, title, message).show()
        } else {
            val message = getLocalizedQuantityString(
                R.plurals.destination_equal_label,
                destVessels.size, destVessels.size
            )
            val title = getLocalizedString(R.string.warning)
            DialogHelper.infoDialog(activity, title, message).show()
        }
    }

    /**
     * Flags are read into locals first, and both are reset after the scroll so it happens only
     * once.
     */
    private fun applyPendingSelection() {
        val refresh = refreshPending
        val index = pendingTabIndex
        val current = currentFragment
        if (refresh && index != -1 && current == getSourceFragment()) {
            (current as VesselFieldFragment?)?.scrollingToPositionAndWobbling(index, false)
            pendingTabIndex = -1
            refreshPending = false
        }
    }

    /**
     * The callback holds only a weak reference and returns early if the activity is gone or
     * finishing. An error is handed to the summary fragment. On success the completion fragment is
     * shown and the result is set to code 100 with FETCH_PRODUCT true.
     */
    private fun submitOperation() {
        val weakRef = WeakReference(this)
        ApiClient.saveTopping(operationData as ToppingOperation) { _, err ->
            val activity = weakRef.get() ?: return@saveTopping
            if (activity.isFinishing) return@saveTopping
            if (err != null) {
                activity.summaryFragment?.finish(err)
                return@saveTopping
            }
            activity.showSubmitCompleteFragment {
                val data = Intent()
                data.putExtra("FETCH_PRODUCT", true)
                activity.setResult(100, data)
            }
        }
    }

}
