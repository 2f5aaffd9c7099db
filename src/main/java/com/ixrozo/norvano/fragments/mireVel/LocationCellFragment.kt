/*
 * Lets the user build a list of storage locations (area, bay, amount and lots) as repeating form
 * groups and spreads a total amount and a set of lot amounts across them. newInstance stores the
 * unit, precision and tracking flags in the arguments, and lazy fields read them back once. The
 * host pushes new totals through updateAmountFields or updatedAmountLotFields; the total is kept
 * in currentAmount and the lots in lotAmounts, and what the other locations leave is written into
 * the first location whose area and bay are filled. addNewGroupUnit fills a new location from the
 * same state. applyState copies field edits back into the matching LocationModel before the base
 * class sees them, and reloadFields puts the parent cell at the top of the list.
 */
package com.ixrozo.norvano.fragments.mireVel

import android.os.Bundle
import android.util.TypedValue
import android.view.View
import app.form.InputField
import app.form.ModeFormItem
import app.form.StringCallback
import app.lot.LotAmount
import app.model2.FieldModel
import app.model2.FieldType
import app.model2.FieldViewHolder5
import app.model2.SimpleSearchResult
import app.mirevel.model.LocationModel
import app.stock2.Area
import com.ixrozo.norvano.App
import com.ixrozo.norvano.DialogHelper
import com.ixrozo.norvano.R
import com.ixrozo.norvano.getLocalizedString
import com.ixrozo.norvano.postWithDelay
import com.ixrozo.norvano.disableItemAnimator
import com.ixrozo.norvano.fragments.LiveSearchFragment
import com.ixrozo.norvano.fragments.common.BaseAddingGroupFieldsFragment
import kotlin.math.max
import com.ixrozo.norvano.ResourceUtils
import com.ixrozo.norvano.formatNumberWithRounding

class LocationCellFragment : BaseAddingGroupFieldsFragment<LocationModel>(),
    StringCallback {

    /**
     * Only read by isExpandable; this class never assigns it, so it stays false.
     */
    private var expandable : Boolean = false

    /**
     * Total last pushed by updateAmountFields or updatedAmountLotFields; it is the target the
     * location amounts are filled towards, and getIcon shows it as the title and uses it as the
     * minimum.
     */
    private var currentAmount: Double = 0.0

    /**
     * Read from the arguments on first use only; without arguments or the key the value is false.
     */
    private val amountTrackedLazy = lazy {
        arguments?.getBoolean("AMOUNT_TRACKED", false) ?: false
    }
    private val lotTrackedLazy = lazy {
        arguments?.getBoolean("LOT_TRACKED", false) ?: false
    }
    /**
     * putString in newInstance may store null, in which case this falls back to an empty unit.
     */
    private val unitLazy = lazy {
        arguments?.getString("UNIT") ?: ""
    }
    private val precisionLazy = lazy {
        arguments?.getInt("PRECISION", 0) ?: 0
    }

    /** The locations the user has added, in their order on the page. */
    val groupItems: List<LocationModel> get() = groups.filterIsInstance<LocationModel>()

    private val itemLayoutTitleLazy = lazy {
        ResourceUtils.getString(R.string.locations)
    }

    /**
     * Used when there are zero lots or one lot. With no lot, every location loses its amount and
     * lot selection. Otherwise each location keeps only its entry for the first lot; an entry with
     * nothing selected clears the amount, and any other entry drops the amount's error flag. The
     * rows are rebuilt at the end.
     */
    private fun reconcileLotAmounts() {
        val targetLot = lotAmounts.firstOrNull()
        groupItems.forEach { location ->
            if (targetLot == null) {
                location.amount.setStringValueFromDouble(null)
                location.clearLotSelection()
                return@forEach
            }

            // The iterator lets entries be removed from the location's own list while walking it.
            val iterator = location.lotDetails.lotAmountDetails.lotAmountList.iterator()
            while (iterator.hasNext()) {
                val lotAmount = iterator.next()
                if (lotAmount.lot.id != targetLot.lot.id) {
                    iterator.remove()
                } else {
                    val selected = lotAmount.selectedAmount
                    if (selected == 0.0) {
                        location.amount.setStringValueFromDouble(null)
                    } else {
                        location.amount.removeAttentionLevel(DialogHelper.FieldFlag.Error)
                    }
                }
            }
        }

        reloadFields()
    }

    /**
     * Used when there are two or more lots: each location's lot list is made to match lotAmounts,
     * then the rows are rebuilt.
     */
    private fun mergeLotsIntoLocations() {
        groupItems.forEach { location ->
            syncLotsWithCell(lotAmounts, location)
        }
        reloadFields()
    }

    /**
     * Called when the total drops to zero; each location decides through resetAmountIfAllowed
     * whether its amount is cleared.
     */
    private fun clearAllAmounts() {
        groupItems.forEach { location ->
            location.resetAmountIfAllowed()
        }
        fastAdapter.notifyAdapterDataSetChanged()
    }

    /**
     * Gives the first location with area and bay filled whatever the total leaves after the other
     * locations, never below zero. Example: total 10, all locations hold 7 and this one holds 3,
     * so the others hold 4 and it gets 6. With no such location nothing changes.
     */
    private fun applyAmountToOpenLocation() {
        val openLocation = groupItems.firstOrNull { it.isAreaAndBayFilled() } ?: return
        if (currentAmount > 0) {
            val currentTotal = currentTotal()
            val assignedOthers = currentTotal - (openLocation.amount.decimalNumber ?: 0.0)
            val remaining = max(0.0, currentAmount - assignedOthers)
            openLocation.amount.setStringValueFromDouble(remaining)
            openLocation.amount.removeAttentionLevel(DialogHelper.FieldFlag.Error)
            // With lot tracking on, the new amount is also written as the selection of the first
            // lot.
            applyTrackedAmount(openLocation, isLotTracked())
        } else {
            openLocation.resetAmountIfAllowed()
        }
        fastAdapter.notifyDataSetChanged()
    }

    /**
     * Per-lot version of applyAmountToOpenLocation: for each lot the open location gets the lot
     * total minus what the other locations selected from it, clamped at zero. Example: a lot of 8
     * with 5 and 2 selected elsewhere leaves 1 for the open location.
     */
    private fun distributeLotAmounts() {
        val openLocation = groupItems.firstOrNull { it.isAreaAndBayFilled() } ?: return
        if (currentAmount > 0) {
            val updatedOpenLocationLotAmounts = lotAmounts.map { globalLot ->
                val lotsInUse = groupItems.mapNotNull {
                    // Identity comparison leaves out the open location itself, so its own earlier
                    // selection does not count against it.
                    if (it !== openLocation) {
                        it.lotDetails.lotAmountDetails.lotAmountList
                            .firstOrNull { cellLot -> cellLot.lot.id == globalLot.lot.id }
                    } else {
                        null
                    }
                }.sumOf { it.selectedAmount }
                val remaining = max(0.0, globalLot.totalAmount - lotsInUse)
                LotAmount(globalLot.lot, globalLot.totalAmount, remaining)
            }
            openLocation.setLotAmounts(true, *updatedOpenLocationLotAmounts.toTypedArray())
            openLocation.lotDetails.removeAttentionLevel(DialogHelper.FieldFlag.Error)
        } else {
            openLocation.resetAmountIfAllowed()
        }
        fastAdapter.notifyDataSetChanged()
    }

    private fun currentCell(): FieldModel? {
        return cellListener()?.cell
    }

    /**
     * If the listener does not implement this interface the result is null, and with it
     * currentCell, so getAttributes and reloadFields skip the parent cell.
     */
    private fun cellListener(): ILocationCellFragmentListener? {
        return listener as? ILocationCellFragmentListener
    }

    private fun isAmountTracked(): Boolean {
        return amountTrackedLazy.value
    }

    private fun isLotTracked(): Boolean {
        return lotTrackedLazy.value
    }

    private fun precision(): Int {
        return precisionLazy.value
    }

    private fun unit(): String {
        return unitLazy.value
    }

    /**
     * Sum of the location amounts, counting an empty amount as 0. It only counts when amounts are
     * tracked and lots are either untracked or exactly one; in every other case it is 0.
     */
    private fun currentTotal(): Double {
        if (!isAmountTracked()) {
            return 0.0
        }
        if (!isLotTracked()) {
            return groupItems.sumOf { it.amount.decimalNumber ?: 0.0 }
        }

        if (lotAmounts.size == 1) {
            return groupItems.sumOf { it.amount.decimalNumber ?: 0.0 }
        }

        return 0.0
    }

    /**
     * Pre-fills a new location only when no existing location has an empty amount, giving it the
     * amount minus what the existing locations hold, if positive. Example: amount 10 with
     * locations holding 4 and 3 gives 3. The new location is not yet in groupItems, so it does not
     * count itself.
     */
    private fun assignAmountToNewLocation(amount: Double, location: LocationModel) {
        val openLocations = groupItems.filter { it.amount.isEmpty }
        if (openLocations.size == 0) {
            val remaining = amount - currentTotal()
            if (remaining > 0) {
                location.setAmount(remaining, true)
                applyTrackedAmount(location, isLotTracked())
            }
        }
    }

    /**
     * Called from addNewGroupUnit before addGroup, so every existing location counts; the new one
     * gets each lot's total minus what the others selected from it, with a negative result stored
     * as 0.
     */
    private fun distributeAmongLots(location: LocationModel) {
        val updatedLotAmounts = lotAmounts.map { globalLot ->
            val lotsInUse = groupItems.mapNotNull {
                if (it !== location) {
                    it.lotDetails.lotAmountDetails.lotAmountList
                        .firstOrNull { cellLot -> cellLot.lot.id == globalLot.lot.id }
                } else {
                    null
                }
            }.sumOf { it.selectedAmount }
            val remaining = globalLot.totalAmount - lotsInUse
            LotAmount(globalLot.lot, globalLot.totalAmount, if (remaining > 0) remaining else 0.0)
        }
        location.setLotAmounts(true, *updatedLotAmounts.toTypedArray())
    }

    /**
     * Does nothing unless lots are tracked. An empty amount clears the lot selection; otherwise
     * the location's lots become just the first lot, with the location's amount as the selected
     * quantity. With no lots the location is left as it is.
     */
    private fun applyTrackedAmount(location: LocationModel, lotTracked: Boolean) {
        if (lotTracked.not()) {
            return
        }

        if (location.amount.isEmpty) {
            location.clearLotSelection()
        } else {
            val selectedLot = lotAmounts.firstOrNull()
            if (selectedLot != null) {
                val assignedLotAmount = LotAmount(selectedLot.lot, selectedLot.totalAmount, location.amount.decimalNumber ?: 0.0)
                location.setLotAmounts(true, assignedLotAmount)
            }
        }
    }

    // Aligns the location's lots with the given lots: updates totals, drops unknown lots,
    // adds missing ones and orders them like the given list
    private fun syncLotsWithCell(lots: List<LotAmount>, location: LocationModel) {
        // With an empty list the location's lots are left as they are.
        if (lots.isEmpty()) {
            return
        }
        val cellLots = location.lotDetails.lotAmountDetails.lotAmountList
        val iterator = cellLots.iterator()
        while (iterator.hasNext()) {
            val cellLot = iterator.next()
            val matchingLot = lots.firstOrNull { it.lot.id == cellLot.lot.id }
            if (matchingLot != null) {
                // The total is updated in place, so the amount the user already selected from this
                // lot is kept.
                cellLot.totalAmount = matchingLot.totalAmount
            } else {
                iterator.remove()
            }
        }
        lots.forEach { lot ->
            val exists = location.lotDetails.lotAmountDetails.lotAmountList
                .indexOfFirst { it.lot.id == lot.lot.id } != -1
            if (!exists) {
                // Lots new to this location start with nothing selected.
                location.lotDetails.lotAmountDetails.lotAmountList.add(LotAmount(lot.lot, lot.totalAmount, 0.0))
            }
        }
        // Sorting does not add or remove entries, it only puts them in the order of the given
        // list.
        cellLots.sortBy { cellLot -> lots.indexOfFirst { cellLot.lot.id == it.lot.id } }
    }

    /**
     * Exposed through maxItems; addNewGroupUnit does not check it.
     */
    private val maxItemCount: Int = 10
    fun maxItems(): Int {
        return maxItemCount
    }

    /**
     * Valid only with at least one location and when the base checks also pass.
     */
    override fun isValid() : Boolean {
        return groupItems.any() && super.isValid()
    }

    override fun getSectionTitle(index: Int): String {
        return ResourceUtils.getString(R.string.location_title_format, index)
    }

    /**
     * For a row whose field searches storage areas, passes the parent cell's id as buildingId. The
     * id comes from the cell's search result for a live search cell, or from its first selected
     * value for any other type. A row that is not a form field, or a missing id, falls back to the
     * base attributes.
     */
    override fun getAttributes(index: Int): Map<*, *>? {
        val fieldModel = fastAdapter.getItem(index)?.let { it as? ModeFormItem }?.model as FieldModel?
            ?: return super.getAttributes(index)
        val parentId = if (currentCell()?.fieldType == FieldType.LiveSearch) {
            currentCell()?.searchResult?.id
        } else {
            currentCell()?.selectedValues?.firstOrNull()?.id
        } ?: return super.getAttributes(index)

        if (fieldModel.dataType == LiveSearchFragment.LiveSearchType.StorageArea.value) {
            return mapOf("buildingId" to parentId)
        }
        return super.getAttributes(index)
    }

    fun isExpandable(): Boolean {
        return expandable
    }

    /**
     * Copies an edit into the location that owns the field: a number sets the amount and mirrors
     * it into the lot, an area search stores the area name and a bay text stores the bay in the
     * lot details. The field is always passed to the base class afterwards, even when no group
     * contains it.
     */
    override fun applyState(field: FieldModel , refresh: Boolean) {
        val index = indexOfGroupContaining(field)
        // getOrNull turns the index -1 for a field outside every group into null.
        val location = groupItems.getOrNull(index)
        if (index != -1) {
            val fieldType = field.fieldType
            when (fieldType) {
                FieldType.Number -> {
                    if (location != null) {
                        location.setAmount(field.decimalNumber)
                        applyTrackedAmount(location, isLotTracked())
                    }
                }
                FieldType.LiveSearch -> {
                    // The area and bay fields are matched by their localized display name.
                    if (field.fieldName == ResourceUtils.getString(R.string.area)) {
                        val location = groupItems.getOrNull(index)
                        if (location != null) {
                            if (lastFieldIndex?.let { location.getFieldType(it.toInt()) } == LocationModel.LocationField.Area) {
                                location.lotDetails.lotAmountDetails.area = field.searchResult?.name
                            }
                        }
                    }
                }
                FieldType.SingleText -> {
                    if (field.fieldName == ResourceUtils.getString(R.string.bay)) {
                        location?.lotDetails?.lotAmountDetails?.bay = field.stringValue
                    }
                }
                else -> {
                }
            }
        }

        super.applyState(field, refresh)
    }

    /**
     * With no locations an error dialog is shown and the callback is not called.
     */
    override fun validate(callback: () -> Unit) {
        if (groupItems.isEmpty()) {
            DialogHelper.infoDialog(requireContext(), getLocalizedString(R.string.error), getLocalizedString(R.string.at_least_one_location_required)).show()
        } else {
            super.validate(callback)
        }
    }

    /**
     * Builds the amount input for a row: the title shows currentAmount rounded to the precision
     * with the field's unit, the default is 0 and the minimum is currentAmount. Rows that are not
     * form fields get the base icon.
     */
    override fun getIcon(index: Int): InputField? {
        val field = fastAdapter.getItem(index)?.let { it as? ModeFormItem }?.model as FieldModel?
        if (field == null) {
            return super.getIcon(index)
        }

        val totalAmount = currentAmount
        val formattedValue = formatNumberWithRounding(totalAmount, precision())

        val text = ResourceUtils.getString(
            R.string.amount_format, ResourceUtils.getString(
                R.string.amount_unit_format, formattedValue, field.unit))

        val inputField = InputField(
            field.stringValue,
            field.unit,
            numeric = true,
            title = text,
            multiline = false,
            enabled = precision() != 0
        )
        inputField.defaultValue = 0.0
        inputField.locked = false
        inputField.editable = true
        inputField.minValue = totalAmount
        inputField.hidden = precision() != 0
        return inputField
    }

    /**
     * Keeps the left, top and right padding from the base setup and adds 120dp at the bottom.
     * Example: at a density of 2.0 that is 240 pixels; without resources it is 120 pixels.
     */
    override fun setupRecyclerView(rootView: View?, savedInstanceState: Bundle?) {
        super.setupRecyclerView(rootView, savedInstanceState)
        val paddingNormal = recyclerView2.paddingLeft
        val paddingSmall = recyclerView2.paddingTop
        val paddingSmall2 = recyclerView2.paddingRight
        // Bottom padding + extra padding
        val paddingBottom = App.compositionRoot.resources?.let{
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 120f,
                it.displayMetrics
            ).toInt()
        } ?: 120

        recyclerView2.setPadding(paddingNormal, paddingSmall, paddingSmall2, paddingBottom)
    }

    /**
     * Locations that report themselves as not complete, in page order.
     */
    fun incompleteLocations(): List<LocationModel> {
        return groupItems.filter { it.isComplete().not() }
    }

    /**
     * Puts a picked area and bay into the first location whose area and bay are both empty, clears
     * the area's error and scrolls to it. If there is no such location, a new group is added and
     * the last location is filled instead.
     */
    override fun onSelected(area: Area, value: String?, displayedName: String) {
        val simpleResult = SimpleSearchResult(area.id, area.name, "StorageArea", "")
        val emptyLocation = groupItems.firstOrNull { it.area.isEmpty && it.bay.isEmpty }
        if (emptyLocation != null) {
            emptyLocation.area.searchResult = simpleResult
            emptyLocation.bay.stringValue = value ?: ""
            val areaIndex = modelAdapter.adapterItems.indexOfFirst {
                (it as? ModeFormItem)?.model === emptyLocation.area
            }
            resetFieldError(emptyLocation.area, areaIndex)
            recyclerView.scrollToPosition(areaIndex)
        } else {
            addNewGroupUnit()
            groupItems.lastOrNull()?.let {
                it.area.searchResult = simpleResult
                it.bay.stringValue = value ?: ""
            }
        }
        fastAdapter.notifyAdapterDataSetChanged()
    }

    /**
     * Replaced as a whole by updatedAmountLotFields; selectedLots hands out this same list, not a
     * copy.
     */
    private val lotAmounts: MutableList<LotAmount> = mutableListOf()
    fun selectedLots(): List<LotAmount> = lotAmounts

    /**
     * Creates a location with the unit and precision and names its lot details by its future
     * position, for example "Location 3" when two exist. If amounts are tracked it is pre-filled:
     * no lots clears its lot selection, one lot shares out that lot's total, more lots share out
     * each lot, and untracked lots share out currentAmount.
     */
    override fun addNewGroupUnit() {
        val location = LocationModel(isAmountTracked())
        location.amount.unit = unit()
        location.amount.precision = precision()
        location.lotDetails.unit = unit()
        location.lotDetails.precision = precision()
        location.lotDetails.fieldUniqueName = "Location ${groupItems.size + 1}"
        if (isAmountTracked()) {
            if (isLotTracked()) {
                if (lotAmounts.isEmpty()) {
                    location.clearLotSelection()
                } else if (lotAmounts.size == 1) {
                    assignAmountToNewLocation(lotAmounts[0].totalAmount, location)
                } else {
                    distributeAmongLots(location)
                }
            } else {
                assignAmountToNewLocation(currentAmount, location)
            }
        }

        addGroup(location)
    }

    /**
     * With animate false the item animator is switched off and switched back on after
     * postWithDelay's delay. Zero clears every amount and a positive total fills the open
     * location; a negative total is stored but changes nothing else.
     */
    fun updateAmountFields(amount: Double, animate: Boolean) {
        if (!animate) {
            recyclerView.disableItemAnimator()
            postWithDelay(0.2f) { enableItemAnimator() }
        }
        currentAmount = amount
        if (amount == 0.0) {
            clearAllAmounts()
        }
        if (amount > 0.0) {
            applyAmountToOpenLocation()
        }
    }

    /**
     * The lots must be replaced before the branch below, which reads lotAmounts. With two or more
     * lots each location is aligned to the lots and the open one gets per-lot remainders;
     * otherwise locations are cut down to the single lot and the total is applied.
     */
    fun updatedAmountLotFields(amount: Double, updatedLots: List<LotAmount>, animate: Boolean) {
        if (!animate) {
            recyclerView.disableItemAnimator()
            postWithDelay(0.2f) { enableItemAnimator() }
        }
        lotAmounts.clear()
        lotAmounts.addAll(updatedLots)
        currentAmount = amount
        if (amount == 0.0) {
            clearAllAmounts()
        }

        // True only for two or more lots.
        if (lotAmounts.isNotEmpty() && lotAmounts.size != 1) {
            mergeLotsIntoLocations()
            distributeLotAmounts()
        } else {
            reconcileLotAmounts()
            applyAmountToOpenLocation()
        }
    }

    /**
     * After the base class rebuilds the rows, the parent cell is inserted as the first row in
     * compact mode. The cell's type is changed itself, so the change stays for later reloads.
     */
    override fun reloadFields() {
        super.reloadFields()
        currentCell()?.let { cell ->
            if (cell.availableOptions.isEmpty() && cell.fieldType == FieldType.PickList) {
                // A pick list without options is shown as a live search
                cell.fieldType = FieldType.LiveSearch
            }
            modelAdapter.add(0, ModeFormItem(cell, FieldViewHolder5.ViewMode.Compact, 70))
        }
    }

    override fun getActionButtonLabel(): String = itemLayoutTitleLazy.value

    override fun usesHeaderMode(): Boolean = false

    companion object {

        /**
         * Packs the settings into the arguments bundle read by the lazy fields;
         * SHOULD_ADD_INITIAL_GROUP_ITEMS and PAGE_INDEX are not read in this class.
         */
        fun newInstance(
            shouldAddInitialGroupItems: Boolean,
            pageIndex: Int,
            unit: String? = null,
            precision: Int = 0,
            amountTracked: Boolean = false,
            lotTracked: Boolean = false
        ): LocationCellFragment {
            val fragment = LocationCellFragment()
            val args = Bundle()
            args.putBoolean("SHOULD_ADD_INITIAL_GROUP_ITEMS", shouldAddInitialGroupItems)
            args.putInt("PAGE_INDEX", pageIndex)
            args.putString("UNIT", unit)
            args.putInt("PRECISION", precision)
            args.putBoolean("AMOUNT_TRACKED", amountTracked)
            args.putBoolean("LOT_TRACKED", lotTracked)
            fragment.arguments = args
            return fragment
        }
    }
}
