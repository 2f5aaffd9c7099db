/*
 * Runs a two-step stock move: step 0 picks source items and builds their total, and step 1 edits
 * destination location cells. Moving from step 0 to step 1 pushes the selected total, plus
 * per-area totals when lot tracked, into the location cells. The Config is kept in DataHolder
 * under one fixed key: newIntent and saveConfig write it, resolveConfig reads it back, and
 * onLayoutReady restores saved destinations. canFinishOperation blocks finishing until rounded
 * source and destination totals match. onFilesSubmitted then builds the destination list, sends it
 * with ApiClient.telneRel and sets result 100 with the returned items on success.
 */
package com.ixrozo.norvano.activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.view.ViewGroup
import androidx.coordinatorlayout.widget.CoordinatorLayout
import app.main.OperationStepperActivity
import app.main.NorvanoBaseActivity
import com.ixrozo.norvano.ApiClient
import com.ixrozo.norvano.DialogHelper
import com.ixrozo.norvano.R
import com.ixrozo.norvano.getHtmlString
import com.ixrozo.norvano.getLocalizedString
import com.ixrozo.norvano.getQuantityHtmlString
import com.ixrozo.norvano.formatNumberWithRounding
import com.ixrozo.norvano.fragments.common.BaseGroupItemSelectionListFragment
import com.ixrozo.norvano.fragments.mireVel.ILocationCellFragmentListener
import com.ixrozo.norvano.fragments.mireVel.LocationCellFragment
import com.ixrozo.norvano.fragments.stock.telneRel.TelneRelSourceSelectionFragment
import app.item.DetailItem
import java.lang.ref.WeakReference
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable
import app.labels.ListType
import app.mirevel.model.LocationModel
import app.model2.FieldModel
import app.model2.OperationType
import telneRel.source.TelneRelOperation
import app.pager.TelneRelPagerAdapter
import app.ui.list.SubmitSummaryItem
import com.mikepenz.fastadapter.GenericItem
import com.ixrozo.norvano.ResourceUtils

/**
 * Stepper activity that acts as both the item-selection listener for the source list and the
 * listener for the location cell fragment.
 */
class TelneRelActivity : OperationStepperActivity<TelneRelActivity.Config>(), BaseGroupItemSelectionListFragment.IItemSelectionListener, ILocationCellFragmentListener {
    /**
     * Config is both Serializable, for DataHolder storage, and Parcelable; data holds the
     * operation that the steps read and fill in.
     */
    @Serializable
    @Parcelize
    data class Config(override val actionBarConfig: NorvanoBaseActivity.ActionBarConfig,
                           override val windowSoftInputMode: Int?,
                           override val data: TelneRelOperation
                      ) : NorvanoBaseActivity.ActivityConfig, Parcelable

    companion object {
        /**
         * The config is placed in DataHolder, not in the intent extras, so the key here must match
         * the one used by resolveConfig and saveConfig.
         */
        fun newIntent(context: Context, config: Config): Intent {
            DataHolder.putValue("MireVelActivity:ARG_ACTIVITY_CONFIG", config, Config.serializer())
            return Intent(context, TelneRelActivity::class.java)
        }
    }

    private val locationCellFragment: LocationCellFragment?
        get() {
            // Destinations are always the adapter's last page, so a cast failure or an unbuilt
            // page yields null.
            return stepAdapter.getFragmentAt(stepAdapter.count -1) as? LocationCellFragment
        }

    private val sourceSelectionFragment: TelneRelSourceSelectionFragment?
        get() {
            // With a single page there is no source step, so this returns null even though index 0
            // exists.
            return if (stepAdapter.count == 1) {
                 null
            } else {
                stepAdapter.getFragmentAt(0) as? TelneRelSourceSelectionFragment
            }
        }

    /**
     * Example: "TelneRelSourceSelectionFragment" becomes "TelneRelSourceSelectionTab".
     */
    override val operationTitle: String =
        TelneRelSourceSelectionFragment::class.java.simpleName.replace("Fragment", "Tab")

    private fun updateLocationCells() {

        sourceSelectionFragment?.apply {
            // Copies the fragment's selectedTotal inside apply so that both branches pass the same
            // value.
            val selectedTotal = selectedTotal
            val isLotTracked = config.data.lotTracked
            if (isLotTracked) {
                // When lot tracked, the location cells also receive per-area totals from the
                // source selection, not just the overall amount.
                sourceSelectionFragment?.buildAreaTotals()?.let { list ->
                    locationCellFragment?.updatedAmountLotFields(selectedTotal, list, false)
                }

            } else {
                locationCellFragment?.updateAmountFields(selectedTotal,false)
            }
        }
    }

    /**
     * Built lazily because it needs config, which is only available after resolveConfig.
     */
    override val stepAdapter: TelneRelPagerAdapter by lazy {
        TelneRelPagerAdapter(config.data, provideFragmentManager())
    }

    private val toolbarTitle: String by lazy { ResourceUtils.getString(R.string.move_stock) }

    override val cell: FieldModel
        get() = config.data.building

    /**
     * Builds the submit summary: a quantity row always, a destinations row when the location
     * fragment exists, and a lots row when the operation is lot tracked. With no source fragment,
     * the quantity shows zero.
     */
    override fun getSummaryItemsList(): MutableList<GenericItem>? {
        val formattedItems = mutableListOf<GenericItem>()
        val total = sourceSelectionFragment?.selectedTotal ?: 0.0
        val unitShort = config.data.unit
        val quantity =
            getHtmlString(R.string.quantity_placeholder, formatNumberWithRounding(total, config.data.precision), unitShort)

        val topItem = SubmitSummaryItem(
            model = DetailItem(
                badge = config.data.type.iconResId,
                title = quantity,
                tag = "TAG_TelneRelSourceSelectionFragment"
            )
        )
        formattedItems.add(topItem)


        val delimiter = ResourceUtils.getString(R.string.resource_breaking_comma)
        // The location count serves both to pick the plural form and as its format argument.
        locationCellFragment?.groupItems?.let { locationModels ->

                    val quantity = ResourceUtils.getQuantityHtmlString(
                        R.plurals.destinations,
                        locationModels.count(), locationModels.size
                    ).trim()
                    // Areas without a search-result name are left out of the subtitle but still
                    // counted in the title.
                    val locationStrings = locationModels
                        .mapNotNull { locations ->
                            locations.area.searchResult?.name
                        }

                    val resourceName = locationStrings.joinToString(delimiter)
                    val item = SubmitSummaryItem(
                        model = DetailItem(
                            badge = R.drawable.destinations,
                            title = quantity,
                            subtitle = resourceName,
                            tag = "TAG_LocationCellFragment"
                        ),
                    )
                    formattedItems.add(item)
        }
        if (config.data.lotTracked) {

            // With no location fragment, the lots row still appears with an empty list.
            val lot = locationCellFragment?.selectedLots() ?: listOf()
            val lotQuantity = ResourceUtils.getQuantityHtmlString(
                R.plurals.lots,
                lot.count(), lot.size
            ).trim()

            val lotNames = lot.map { it.lot.name }.joinToString(delimiter)
            val item = SubmitSummaryItem(
                model = DetailItem(
                    badge = R.drawable.wv_lot,
                    title = lotQuantity,
                    subtitle = lotNames,
                    tag = "TAG_LocationCellFragment"
                )
            )
            formattedItems.add(item)
        }

        return formattedItems
    }
    /**
     * Maps the pager position to its list type; any position past 1 has none.
     */
    override fun getStepOperation(position: Int): ListType?  =
            when (position) {
                0 -> ListType.Sources
                1 -> ListType.Destinations
                else -> null
            }

    private val coordinatorLayout by lazy { findViewById<CoordinatorLayout>(R.id.coordinatorLayout) }
    override fun getOperationType(): OperationType =
            OperationType.TelneRel
    override val summaryTitle: String
        get() = toolbarTitle

    override val rootContainer: ViewGroup
        get() = coordinatorLayout

    /**
     * Counts as unsaved if any sources are selected, if the building field has content, or if the
     * destination list is not exactly one complete entry. Otherwise it defers to the base check.
     */
    override fun hasUnsavedNotes(): Boolean {
        if (sourceSelectionFragment?.selectedItems.isNullOrEmpty().not()) return true
        val field = cell
        if (field != null && field.isEmpty.not()) return true
        locationCellFragment?.apply {
            val locations = groupItems
            // Any count other than one means cells were added or removed from the initial single
            // entry.
            if (locations.size != 1) return true
            val firstLocation = locations.firstOrNull() ?: return false
            if (!firstLocation.isComplete()) return true
        }

        return super.hasUnsavedNotes()
    }

    /**
     * Shows the running total in the top-left label, formatted with the operation's precision and
     * unit.
     */
    override fun onTotalChanged(totalAmount: Double) {
        val precision = config.data.precision
        topLeftText.text =
            ResourceUtils.getString(
                R.string.total_amount_c_placeholder,
                formatNumberWithRounding(totalAmount, precision),
                config.data.unit
            )
    }



    override fun provideActionBar() = appActionBar

    /**
     * Runs super first and then silently stops if either step fragment is missing, so no request
     * is sent in that case.
     */
    override fun onFilesSubmitted(confirmedExceptions: Set<*>) {
        super.onFilesSubmitted(confirmedExceptions)
        val locations = locationCellFragment?: return
        val sources  = sourceSelectionFragment?: return
        val locationsList = locations.groupItems
        val operation = config.data
        operation.selectedSources = sources.selectedItems.map { item -> item.model }
        // When lot tracked, each location expands into one model per lot with a positive amount.
        // For example, lots with 3, 0 and 2 give two models carrying 3 and 2, while the zero lot
        // is dropped.
        val selectedDestinations =
        if (operation.lotTracked) {
            // One destination per lot that has a selected amount
            val returnValue =  mutableListOf<LocationModel>()
            for (location in locationsList) {
                val lotAmounts = location.lotDetails.lotAmountDetails.lotAmountList
                    .filter { selectedAmount -> selectedAmount.selectedAmount > 0 }
                for (lotAmount in lotAmounts) {
                    // A copy of the location's amount field takes the lot's amount as its string,
                    // so each expanded entry carries its own quantity.
                    val amountField = location.amount.copy()
                    amountField.stringValue =  formatNumberWithRounding(lotAmount.selectedAmount, operation.precision)
                    val model = LocationModel(
                        area = location.area,
                        bay = location.bay,
                        amount = amountField,
                        lotDetails = location.lotDetails,
                        lot = lotAmount.lot,
                    )
                    returnValue.add(model)

                }
            }
            returnValue
        } else {
            // Without lot tracking, the cell list is used directly when it is a MutableList;
            // otherwise an empty list is sent.
            locationsList as? MutableList<LocationModel> ?: mutableListOf()
        }
        operation.selectedDestinations = selectedDestinations

        // The callback holds the activity only weakly and does nothing once it is gone or
        // finishing.
        val weakActivity = WeakReference(this)
        registerOperationTimer(ApiClient.telneRel(operation) { items, appError ->
            weakActivity.get()?.let { mainActivity ->
                if (!mainActivity.isFinishing) {
                    if (items != null && appError == null) {
                        // On success, the summary fragment finishes and then runs the closure that
                        // sets the activity result.
                        mainActivity.summaryFragment?.finish(null, completion = FinishAfterAction({
                            val resultIntent = mainActivity.intent
                            val arrayList = items.items as? ArrayList<Parcelable> ?: arrayListOf()
                            resultIntent.apply {
                                putExtra("IS_REFRESH_NEEDED", true)
                                putParcelableArrayListExtra("OPERATION_ITEMS_RESPONSE", arrayList)
                                // Result code 100 with the refresh flag and the response items
                                // tells the caller to reload.
                                mainActivity.setResult(100, this)
                            }
                        }, mainActivity))
                    } else {
                        // Any error, or a missing item list, is handed to the summary fragment to
                        // report.
                        mainActivity.summaryFragment?.finish(appError)
                    }
                }
            }
        })
    }

    override fun handleDeepLink(data: Uri, action: String) {
       // Do nothing
    }

    override fun movedToTargetPage(targetStep: Int, silentValidation: Boolean, force: Boolean) {
        // Only the forward move from sources to destinations refreshes the cells, and it does so
        // before super so the target page shows the current totals.
        if (getCurrentStepIndex() == 0 && targetStep == 1 ) {
            updateLocationCells()
        }
        super.movedToTargetPage(targetStep, silentValidation, force)
    }


    @Throws(DataHolder.ConfigStorageErrors.ActivityInitException::class)
    override fun resolveConfig() {
        // A missing stored config aborts initialisation with ActivityInitException.
        config = DataHolder.getValue(activityConfigUuid, "MireVelActivity:ARG_ACTIVITY_CONFIG", Config.serializer())
            ?: throw DataHolder.ConfigStorageErrors.ActivityInitException
    }

    override fun saveConfig(outState: Bundle) {
        super.saveConfig(outState)
        (locationCellFragment?.groupItems as? MutableList<LocationModel>)?.let {
            config.data.apply { selectedDestinations = it }
        }

        DataHolder.save(activityConfigUuid, "MireVelActivity:ARG_ACTIVITY_CONFIG", config, Config.serializer())
    }

    override fun onLayoutReady() {
        super.onLayoutReady()
        // Restores destinations saved by saveConfig; an empty list leaves the fragment's default
        // cells in place.
        val list: List<LocationModel> =  config.data.selectedDestinations
        if (list.isNotEmpty()) {
            locationCellFragment?.resetItemsAndRefresh(list)
        }
    }
    /**
     * Lot-tracked operations with no area totals return false without a dialog. Otherwise the
     * destination sum is compared with the source total.
     */
    override fun canFinishOperation(): Boolean {
        val sourcesTotal = sourceSelectionFragment?.selectedTotal ?: 0.0
        val selectedLocations =  locationCellFragment?.groupItems ?: listOf()
        val parentAreaList = sourceSelectionFragment?.buildAreaTotals() ?: listOf()
       val  destinationTotal: Double = if (config.data.lotTracked) {
            if (parentAreaList.isEmpty()) {
                return false
            } else
            if (parentAreaList.size == 1) {
                // With a single area, the destination total is the plain sum of each cell's
                // amount, with empty amounts counted as zero.
                selectedLocations.map { it.amount.decimalNumber ?: 0.0 }.sum()
            } else {
                // With several areas, the destination total is the sum of every lot's selected
                // amount across all cells.
                selectedLocations.sumOf { it.lotDetails.lotAmountDetails.lotAmountList.map { it.selectedAmount }.sum() }
            }
        } else {
            selectedLocations.map { it.amount.decimalNumber ?: 0.0 }.sum()
        }

        val precision = config.data.precision
        val unit = config.data.unit
        val sourceString = formatNumberWithRounding(sourcesTotal, precision)
        val destinationString = formatNumberWithRounding(destinationTotal, precision)
        // Totals are compared as strings formatted with the operation's precision, so values that
        // format the same count as equal. For example, sources 5 against destinations 4 differ, so
        // a dialog shows both totals and the method returns false.
        if (sourceString != destinationString) {
            val summary = ResourceUtils.getString(R.string.total_amount_c_placeholder,sourceString,unit )
            val bullet = ResourceUtils.getString(R.string.total_amount_c_placeholder,destinationString,unit )
            val htmlOptions = ResourceUtils.getHtmlString(
                R.string.quantities_must_be_equal_html,
                summary,
                bullet
            )
            val dialog = DialogHelper.infoDialog(this, getLocalizedString(R.string.quantities_must_be_equal), htmlOptions)
            dialog.show()
            return false
        }
        return true
    }
}
