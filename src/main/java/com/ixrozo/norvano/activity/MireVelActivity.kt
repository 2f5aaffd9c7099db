package com.ixrozo.norvano.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import app.main.OperationActivity
import com.ixrozo.norvano.ApiClient
import com.ixrozo.norvano.AppError
import com.ixrozo.norvano.DialogHelper
import com.ixrozo.norvano.R
import com.ixrozo.norvano.fragments.IOperationValidator
import com.ixrozo.norvano.fragments.common.IVesselSelectionOperationListener
import com.ixrozo.norvano.fragments.common.VesselSelectionFragment
import com.ixrozo.norvano.fragments.mireVel.ILocationCellFragmentListener
import com.ixrozo.norvano.fragments.mireVel.LocationCellFragment
import com.ixrozo.norvano.getHtmlString
import com.ixrozo.norvano.getLocalizedQuantityString
import com.ixrozo.norvano.getLocalizedString
import com.ixrozo.norvano.getQuantityHtmlString
import app.item.DetailItem
import kotlinx.serialization.Serializable
import app.labels.ListType
import model.Cell
import app.model2.OperationType
import app.mirevel.model.LocationModel
import app.mirevel.model.MireVelOperation
import app.operation.VesselUnitModel
import app.pager.VesselLocationPagerAdapter
import app.ui.list.SubmitSummaryItem
import app.tabs.MapFragmentPagerAdapter
import com.mikepenz.fastadapter.GenericItem
import app.ui.loadAttachmentDrawables
import app.ui.setVisibilities
import java.lang.ref.WeakReference
import com.ixrozo.norvano.formatNumberWithRounding

/**
 * Runs a tabbed transfer over a MireVelOperation. When there is more than one vessel unit or
 * barrel, a barrel selection page comes before the location page; otherwise the location page is
 * the only page. The operation enters through createIntent and DataHolder, is restored in
 * loadOperation, is replayed into the pager in setupPager, and is sent with ApiClient.saveMireVel
 * in onFilesSubmitted.
 */
class MireVelActivity : OperationActivity<MireVelOperation>(), IVesselSelectionOperationListener,
    ILocationCellFragmentListener {

    private var customTitle: String? = null
    private var showingErrors: Boolean = false
    /**
     * Restored in loadOperation from the saved badge state of the current segment; when true,
     * setupPager asks the current page to show its errors again.
     */
    private var validateOnLoad: Boolean = false

    override val actionBarTitle: String = getLocalizedString(R.string.group_transfer)

    /**
     * With two pages the subtitle follows currentIndex; with one page, index 1 is used whatever
     * currentIndex is, so the single page always gets that position's title.
     */
    override val subtitle: String? get() {
        val position = if (getVesselUnits().size > 1 || operationData.getBarrelCount() > 1)
            VesselLocationPagerAdapter.PagePosition.values().getOrNull(currentIndex)
        else VesselLocationPagerAdapter.PagePosition.values().getOrNull(1)
        return position?.getTitle()
    }

    override val cell: Cell get() {
        return operationData.getBuildingField()
    }

    /**
     * Builds the submit summary: first a vessel row, then a location row that is added only once
     * the location page's fragment has been instantiated.
     */
    override fun getSummaryItemsList(): MutableList<GenericItem>? {
        val summaryItems = mutableListOf<GenericItem>()
        val selectedCount = countSelectedVessels()
        var totalVolume = 0.0
        // The volume sums selectedVolume over the selectable vessels, while the count may come
        // from the selection page's groups, so the two figures come from different sources.
        getSelectableVessels().forEach { totalVolume += it.selectedVolume }
        val formattedVolume = formatNumberWithRounding(totalVolume)

        val units = getVesselUnits()
        // The unit label is taken from the first vessel unit only; with no units it is blank.
        val selectionText = getQuantityHtmlString(
            R.plurals.x_selected_quantities, selectedCount, selectedCount, formattedVolume,
            units.firstOrNull()?.unit.orEmpty()
        ).trim()
        // The vessel row is navigable only when the barrel selection page exists, using the same
        // size or barrel-count test as the tabs and pager.
        val showSources = units.size > 1 || operationData.getBarrelCount() > 1
        val vesselItem = DetailItem(
            R.drawable.icon_filter, selectionText,
            isNavigable = showSources, pageTag = "BarrelSelectionPage"
        )
        summaryItems.add(SubmitSummaryItem(vesselItem))
        locationFragment?.let {
            val locations = it.groupItems
            val locationsText = getQuantityHtmlString(
                R.plurals.x_selected_locations,
                locations.size, locations.size
            )
            val delimiter = getLocalizedString(R.string.create_separator)
            // Locations whose area has no searchResult are counted but not named, e.g. three
            // locations with one unresolved give a count of 3 and two names.
            val details = locations.mapNotNull {
                val cell = it.area.searchResult ?: return@mapNotNull null
                cell.name
            }.joinToString(delimiter)
            val locationItem = DetailItem(
                R.drawable.icon_move, locationsText, details,
                pageTag = "LocationPage"
            )
            summaryItems.add(SubmitSummaryItem(locationItem))
        }
        return summaryItems
    }

    override fun getToolbarTitle(): String? {
        return customTitle
    }

    override val isTabbed: Boolean = true

    /**
     * Two tab icons (filter, then move) when the barrel page exists, otherwise only the move icon;
     * this must match the page count given to the pager adapter.
     */
    override val tabs get() = if (getVesselUnits().size > 1 || operationData.getBarrelCount() > 1) listOf(
        R.drawable.tab_filter, R.drawable.tab_move
    )
    else listOf(R.drawable.tab_move)

    override fun getVesselUnits(): List<VesselUnitModel>
        = operationData.getVesselList()

    /**
     * The flag is raised by the confirm dialog in goNextOrValidate; the selection adapter is reset
     * once, on the next page change, and the flag is then cleared.
     */
    override fun onPageChanged(validate: Boolean) {
        super.onPageChanged(validate)
        if (pendingBarrelSelection) {
            pendingBarrelSelection = false
            (currentFragment as? VesselSelectionFragment)?.resetAdapter()
        }
    }

    override val summaryTitle: String get() {
        return getLocalizedString(R.string.move_barrels_summary_title)
    }

    private var errorStepIndexes: List<Int> = listOf()
    private var pendingBarrelSelection: Boolean = false

    /**
     * The text must be the name of a PagePosition constant, such as the page tags set on the
     * summary rows; valueOf throws for any other text.
     */
    override fun onTextSubmitted(text: String) {
        showPage(VesselLocationPagerAdapter.PagePosition.valueOf(text).getMode())
    }

    /**
     * Lazy, so the page count is fixed from the vessel unit and barrel counts at first access and
     * does not follow later changes.
     */
    override val pagerAdapter: MapFragmentPagerAdapter by lazy {
        VesselLocationPagerAdapter(
            getVesselUnits().size, operationData.getBarrelCount(), supportFragmentManager
        )
    }
    override val activityType get() = OperationType.MireVel

    /**
     * The current location list is copied into operationData first, so the serialized operation
     * below carries the user's locations.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        (locationFragment?.groupItems as? MutableList<LocationModel>)?.let {
            operationData.selectedLocations = it
        }

        DataHolder.save(
            activityConfigUuid,
            ARG_ACTIVITY_CONFIG,
            ActivityConfiguration(operationData),
            ActivityConfiguration.serializer()
        )
        // A missing badge entry for the current segment is stored as false.
        DataHolder.save(
            internalConfigUuid,
            ARG_INTERNAL_CONFIG,
            InternalConfiguration(
                isInSummaryMode,
                segmentedControl.getBadgeStates()[currentIndex] ?: false,
                selectedSegments,
            ),
            InternalConfiguration.serializer(),
        )
    }

    /**
     * Throws ActivityInitException when DataHolder has no operation under activityConfigUuid.
     * Internal state and attachment drawables are read only when restoring saved state.
     */
    @Throws(DataHolder.Errors.ActivityInitException::class)
    override fun loadOperation(stateExists: Boolean) {

        val operation = DataHolder.getValue(
            activityConfigUuid,
            ARG_ACTIVITY_CONFIG,
            ActivityConfiguration.serializer(),
        )?.operationData ?: throw DataHolder.Errors.ActivityInitException

        if (stateExists) {
            val internalConfig = DataHolder.getValue(
                internalConfigUuid,
                ARG_INTERNAL_CONFIG,
                InternalConfiguration.serializer(),
            )

            isInSummaryMode = internalConfig?.isEditMode ?: false
            validateOnLoad = internalConfig?.isCurrentStepErrorShown ?: false
            errorStepIndexes = internalConfig?.errorStepIndexes.orEmpty()

            loadAttachmentDrawables(operation.attachments)
        }

        // Assigned last, after the restored flags, so setupPager sees both together.
        operationData = operation
    }

    override fun setupPager() {
        super.setupPager()

        setVisibilities(Pair(labelView, true), Pair(separatorView, true))

        // Posted so it runs after the pager has created its fragments; before that,
        // locationFragment and vesselSelectionFragment can be null.
        viewPager.post {
            // Refreshes the selected-vessel caption from the current selection.
            onSelectionCleared()
            if (operationData.selectedLocations.isNotEmpty())
                locationFragment?.resetItemsAndRefresh(operationData.selectedLocations)
            if (isInSummaryMode) enterSubmitMode()

            // Re-marks each step that had a warning before the state was saved.
            if (errorStepIndexes.isNotEmpty()) {
                errorStepIndexes.forEach {
                    segmentedControl.setSegmentWarning(it, true)
                }
            }
            if (validateOnLoad) {
                (currentFragment as? IOperationValidator)?.showErrors()
            }
        }
    }


    /**
     * With no selection page, every selectable vessel counts. Otherwise only selected
     * VesselUnitModel items in the page's groups are counted, and other item types are ignored.
     */
    private fun countSelectedVessels(): Int {
        val vesselGroups = vesselSelectionFragment?.getGroups() ?: return getSelectableVessels().size
        var count = 0
        vesselGroups.forEach { group ->
            count += group.items.filterIsInstance<VesselUnitModel>().filter { it.isSelected }.size
        }
        return count
    }

    override fun onSelectionCleared() {
        val count = countSelectedVessels()
        captionLabel.text = getLocalizedQuantityString(R.plurals.x_selected_vessel, count, count)
    }

    /**
     * Nothing is sent unless the location fragment exists. A WeakReference is held so the pending
     * callback does not keep the activity alive. The result is ignored once the activity is
     * finishing. Errors go to the summary fragment. On success the result is set to code 100 with
     * FETCH_PRODUCT true.
     */
    public override fun onFilesSubmitted(confirmedExceptions: Set<*>) {
        super.onFilesSubmitted(confirmedExceptions)

        locationFragment?.let { locationFrag ->
            operationData.selectedLocations = locationFrag.groupItems as MutableList<LocationModel>
            WeakReference(this).also { reference ->
                ApiClient.saveMireVel(operationData) { _, appErrors ->
                    val activity = reference.get()
                    if (activity != null && !activity.isFinishing) {
                        if (appErrors != null) {
                            activity.summaryFragment?.finishWithDefaults(appErrors)
                            return@saveMireVel
                        }
                        activity.showSubmitCompleteFragment {
                            val intent = Intent()
                            intent.putExtra("FETCH_PRODUCT", true)
                            activity.setResult(100, intent)
                        }
                    }
                }
            }
        }
    }

    /**
     * Partly selected barrel groups: the group itself is unselected but at least one of its
     * barrels is selected.
     */
    private fun selectedBarrelGroups(): List<VesselUnitModel> = getVesselUnits().filter {
        it.vesselType.code == "BARREL_GROUP" && !it.isSelected &&
            it.barrels.any { barrel -> barrel.isSelected }
    }

    /**
     * The first invalid page shows its errors and stops progress. Only after all pages pass are
     * partly selected groups checked.
     */
    override fun goNextOrValidate() {
        val errorIndex = findFirstInvalidIndex()
        if (errorIndex != RecyclerView.NO_POSITION) {
            (pagerAdapter.getInstantiatedFragments()[errorIndex] as? IOperationValidator)?.showErrors()
            return
        }

        val barrelGroups = selectedBarrelGroups()
        if (barrelGroups.isEmpty()) {
            showOperationNote()
            return
        }

        // Partly selected barrel groups must be confirmed before they are selected as a whole
        val vesselNames = barrelGroups.joinToString(", ") { it.vessel.name }
        DialogHelper.showConfirm(
            this,
            getLocalizedString(R.string.confirm_title),
            getLocalizedString(R.string.ok),
            getLocalizedString(R.string.cancel),
            getHtmlString(R.string.mix_inner_barrel_selection_message, vesselNames),
            onConfirm = {
                pendingBarrelSelection = true
                for (group in barrelGroups) {
                    // On confirm, the group and every barrel in it become selected, and the
                    // fragment's own selection for that vessel is cleared so it does not conflict.
                    group.isSelected = true
                    for (barrel in group.barrels) {
                        barrel.isSelected = true
                    }
                    vesselSelectionFragment?.clearSelectionForVessel(group.vessel.id)
                }
                onSelectionCleared()
                showOperationNote()
            },
            onCancel = {}
        ).show()
    }

    override fun isBackDateSet(): Boolean {
        return showingErrors
    }

    override fun getViewType(): IVesselSelectionOperationListener.VesselViewType
        = IVesselSelectionOperationListener.VesselViewType.Uneditable

    /**
     * Position 0 is Sources only when the selection page exists; on a single-page layout, position
     * 0 is the location page and so is Destinations.
     */
    override fun getStatusFor(position: Int) = when (position) {
        0 -> if (vesselSelectionFragment != null) ListType.Sources else ListType.Destinations
        1 -> ListType.Destinations
        else -> null
    }

    /**
     * The tag is the first page's fragment class name with Fragment replaced by Tab, e.g.
     * VesselSelectionFragment gives VesselSelectionTab.
     */
    override val firstTabTag get() = (
        if (getVesselUnits().size > 1 || operationData.getBarrelCount() > 1) VesselSelectionFragment::class.java
        else LocationCellFragment::class.java
        ).simpleName.replace("Fragment", "Tab")


    // The location page is the only page when there is a single vessel unit and barrel
    private val locationFragment: LocationCellFragment? get() = if (getVesselUnits().size > 1 || operationData.getBarrelCount() > 1) pagerAdapter.getInstantiatedFragments()[VesselLocationPagerAdapter.PagePosition.LocationPage.ordinal] as? LocationCellFragment
    else pagerAdapter.getInstantiatedFragments()[0] as? LocationCellFragment

    // Null when the barrel selection page is not shown
    private val vesselSelectionFragment: VesselSelectionFragment? get() = if (getVesselUnits().size > 1 || operationData.getBarrelCount() > 1) pagerAdapter.getInstantiatedFragments()[VesselLocationPagerAdapter.PagePosition.BarrelSelectionPage.ordinal] as? VesselSelectionFragment
    else null


    companion object {
        private const val ARG_ACTIVITY_CONFIG = "MireVelActivity:ARG_ACTIVITY_CONFIG"

        private const val ARG_INTERNAL_CONFIG = "MireVelActivity:ARG_INTERNAL_CONFIG"

        /**
         * The operation is handed over through DataHolder under ARG_ACTIVITY_CONFIG; the returned
         * intent itself carries no extras.
         */
        fun createIntent(context: Context, mireVelOperation: MireVelOperation): Intent {
            DataHolder.putValue(
                ARG_ACTIVITY_CONFIG,
                ActivityConfiguration(mireVelOperation),
                ActivityConfiguration.serializer()
            )
            return Intent(context, MireVelActivity::class.java)
        }

        @Serializable
        private data class ActivityConfiguration(val operationData: MireVelOperation)

        /**
         * Holds the summary-mode flag, the current step's error badge and the warned step indexes;
         * loadOperation treats a missing record as false, false and empty.
         */
        @Serializable
        private data class InternalConfiguration(
            val isEditMode: Boolean,
            val isCurrentStepErrorShown: Boolean,
            val errorStepIndexes: List<Int>
        )
    }
}
