/*
 * Runs a two-page transfer screen where one pager page selects source vessels and the other builds
 * destination groups. The activity reads both fragments from the pager to refresh its caption
 * labels, build the submit summary and fill the TransferOperation before saving. The operation and
 * header text arrive as intent extras written by the companion launcher, so loadOperation must run
 * before any getter that casts operationData. On submit, the fragments' selections are copied into
 * the operation, then ApiClient.saveTransfer runs and its callback either finishes the summary
 * with the error or shows the completion screen and sets result code 100.
 */
package com.ixrozo.norvano.activity

import android.content.Context
import android.content.Intent
import app.main.OperationActivity
import com.ixrozo.norvano.ApiClient
import com.ixrozo.norvano.DialogHelper
import com.ixrozo.norvano.R
import com.ixrozo.norvano.getLocalizedQuantityString
import com.ixrozo.norvano.getLocalizedString
import com.ixrozo.norvano.getQuantityHtmlString
import com.ixrozo.norvano.postWithDelay
import com.ixrozo.norvano.formatNumberWithRounding
import com.ixrozo.norvano.fragments.common.IVesselSelectionOperationListener
import com.ixrozo.norvano.fragments.common.VesselSelectionFragment
import com.ixrozo.norvano.fragments.press.ITransferDestinationModelFragmentListener
import com.ixrozo.norvano.fragments.press.TransferDestinationModelFragment
import app.item.DetailItem
import app.item.TitleItem
import app.labels.ListType
import app.model2.Operation
import app.model2.OperationType
import app.pager.TransferPagerAdapter
import app.pager.TransferPagerAdapter.TransferPage
import app.ui.list.LossRowItem
import app.ui.list.SubmitSummaryItem
import app.tabs.MapFragmentPagerAdapter
import app.barrel4.BarrelFieldGroup
import app.barrel4.TransferOperation
import app.model2.PickListItem
import com.mikepenz.fastadapter.GenericItem
import java.lang.ref.WeakReference
import kotlin.math.abs
import com.ixrozo.norvano.ViewEffectsUtils

class OperationTransferActivity : OperationActivity<Operation>(), FleetVesselSelectionHost, ITransferDestinationModelFragmentListener {
    /**
     * Index of the last option picked in the loss reason dialog. It starts at 0, preselects that
     * dialog's entry and indexes its options list.
     */
    private var selectedVesselIndex = 0


    override fun getViewType() = IVesselSelectionOperationListener.VesselViewType.Editable
    override val isEditable = true
    override val isTabbed = true
    /**
     * Every getter that casts operationData to TransferOperation needs loadOperation to have
     * stored one; any other Operation subtype would throw ClassCastException.
     */
    override val maxQuantity: Int? get() = (operationData as TransferOperation).commonPrimaryId
    override val selectedItems: List<PickListItem> = emptyList()
    override val availableOptions: List<PickListItem> = ArrayList()

    /**
     * The lazy delegate creates the adapter once, so getInstantiatedFragments always looks at the
     * same fragments.
     */
    override val pagerAdapter: MapFragmentPagerAdapter by lazy { TransferPagerAdapter(fragmentManager) }

    override val tabs get() = listOf(
        2131165767,
        2131165695,
    )

    /**
     * For example, "VesselSelectionFragment" becomes "VesselSelectionTab".
     */
    override val firstTabTag get() = VesselSelectionFragment::class.java.simpleName.replace("Fragment", "Tab")

    /**
     * Page 0 is sources and page 1 is destinations; any other index has no list type.
     */
    override fun getStatusFor(index: Int) = when(index) {
        0 -> ListType.Sources
        1 -> ListType.Destinations
        else -> null
    }

    override fun getOperationType() = OperationType.Transfer

    override fun loadOperation(hasSavedState: Boolean) {
        val operation = intent.getParcelableExtra<TransferOperation>("LIVE_OPERATION_DATA")
        // The !! throws NullPointerException when the extra is missing, for example when the
        // activity is started without newInstance.
        this.operationData = operation!!

        this.headerText = intent.getStringExtra("KEY_VESSEL_CODE")
    }

    /**
     * getOrNull yields a null subtitle when currentIndex is outside the TransferPage range.
     */
    override val subtitle get() = TransferPage.values().getOrNull(currentIndex)?.title

    /**
     * Returns the source vessel fragment from the pager, if it is instantiated.
     */
    private fun getVesselFromFragment(): VesselSelectionFragment? {
        val fragment = pagerAdapter.getInstantiatedFragments()[TransferPage.VesselFrom.ordinal]
        return if (fragment is VesselSelectionFragment) fragment else null
    }

    /**
     * Like getVesselFromFragment, this returns null until the destination page holds a
     * TransferDestinationModelFragment.
     */
    private fun getVesselToFragment(): TransferDestinationModelFragment? {
        val fragment = pagerAdapter.getInstantiatedFragments()[TransferPage.VesselTo.ordinal]
        return if (fragment is TransferDestinationModelFragment) fragment else null
    }

    override val destinationType get() = (operationData as TransferOperation).uniformSourceType

    override val transferItems get() = (operationData as TransferOperation).barrelFillTypeOptions

    override val vesselUnits2 get() = operationData as TransferOperation

    override fun getVesselCode() = headerText

    override fun getVesselUnits() = allVessels()

    /**
     * Does nothing while the source page is not instantiated. Otherwise it rebuilds the count
     * caption and the total-volume label from the current source selection, then has the
     * destination fragment validate and notify.
     */
    override fun onSelectionCleared() {
        getVesselFromFragment()?.let { fragVesselFrom ->
            val count = fragVesselFrom.getSelectedVesselCount()
            captionLabel.text = getLocalizedQuantityString(
                2131820563,
                count,
                count
            )
            val total = fragVesselFrom.getSelectedVolume()
            labelView.text = getLocalizedString(
                R.string.bulk_into_vessels,
                formatNumberWithRounding(total),
                fragVesselFrom.getFirstVesselDescription()
            )
            getVesselToFragment()?.validateAndNotify()
        }
    }

    /**
     * Builds up to three rows: source total, destination total and, when the two differ, a loss
     * row. Each row appears only if its fragment exists.
     */
    override fun getSummaryItemsList(): MutableList<GenericItem>? {
        val list = ArrayList<GenericItem>()

        // Source total computed from VesselSelectionFragment
        val sourceTotal = getVesselFromFragment()?.getSelectedVolume() ?: 0.0

        getVesselFromFragment()?.let { frag ->
            val unit = getVesselUnits().firstOrNull()?.unit ?: ""
            val sources = frag.getSelectedVessels()
            // The count is passed twice: once to choose the plural form and once as a format
            // argument.
            val human = ViewEffectsUtils.getQuantityHtmlString(
                2131820559,
                sources.size,
                sources.size,
                formatNumberWithRounding(sourceTotal),
                unit
            ).trim()
            // The tags equal TransferPage constant names, which onTextSubmitted parses with
            // valueOf.
            val sourceData = DetailItem(
                2131165765,
                human,
                tag = "VesselFrom"
            )
            list.add(SubmitSummaryItem(sourceData))
        }

        // Destination total computed from TransferDestinationModelFragment
        getVesselToFragment()?.let { frag ->
            val destinations = frag.getAllGroups()
            val human = ViewEffectsUtils.getQuantityHtmlString(
                2131820556,
                destinations.size,
                destinations.size,
                formatNumberWithRounding(frag.getTotalAmount()),
                destinationName
            ).trim()

            val destinationData = DetailItem(
                2131165769,
                human,
                tag = "VesselTo"
            )
            list.add(SubmitSummaryItem(destinationData))
        }

        // Difference computed from source selection total vs destination total
        getVesselToFragment()?.let { fragDestination ->
            val destinationTotal = fragDestination.getTotalAmount()
            // Example: source 120.0 and destination 100.0 give diff 20.0, so the first string
            // shows 20. A destination of 130.0 gives -10.0, so the second string shows 10. The
            // comparison is exact, so any nonzero floating difference adds the row.
            val diff = sourceTotal - destinationTotal
            if (diff != 0.0) {
                val text = if (diff > 0.0) {
                    ViewEffectsUtils.getString(
                        2131952571,
                        formatNumberWithRounding(abs(diff)),
                        destinationName
                    )
                } else {
                    ViewEffectsUtils.getString(
                        2131952566,
                        formatNumberWithRounding(abs(diff)),
                        destinationName
                    )
                }
                val data = operationData as TransferOperation
                // The row subtitle is the first selected loss reason's name, or empty when none is
                // chosen.
                val reason = data.lossReason?.selectedValues?.firstOrNull()?.name
                val summary = TitleItem(title = text, subtitle = reason ?: "")
                list.add(LossRowItem(summary))
            }
        }
        return list
    }

    /**
     * Order matters here: super runs first, then the selections are copied into the operation, and
     * only then does the save start, so it sends the copied data.
     */
    override fun onFilesSubmitted(confirmedExceptions: Set<*>) {
        super.onFilesSubmitted(confirmedExceptions)

        getVesselFromFragment()?.let {
            (operationData as TransferOperation).allSourceVesselModel = it.buildPickList()
        }
        getVesselToFragment()?.let {
            (operationData as TransferOperation).destVessels = it.getAllGroups().filterIsInstance<BarrelFieldGroup>()
        }
        registerSubmitListener()
    }

    private fun registerSubmitListener() {
        // The callback holds the activity only weakly and skips all UI work if the activity is
        // gone or finishing.
        val reference = WeakReference(this)
        val operation = (operationData as TransferOperation)
        ApiClient.saveTransfer(operation) { _, error ->
            val activity = reference.get()
            if (activity != null && !activity.isFinishing) {
                if (error != null) {
                    activity.summaryFragment?.finish(error)
                } else {
                    activity.showSubmitCompleteFragment {
                        val data = Intent().apply {
                            putExtra("FETCH_PRODUCT", true)
                        }
                        // The result carries FETCH_PRODUCT=true with code 100 and is set inside
                        // the completion callback, so it is set only after a save that returned no
                        // error.
                        activity.setResult(100, data)
                    }
                }
            }
        }
    }

    override fun onTextSubmitted(text: String) {
        // valueOf throws IllegalArgumentException for text that is not a TransferPage name, and
        // every constant other than VesselFrom maps to page 1.
        val index = if (TransferPage.valueOf(text) == TransferPage.VesselFrom) 0 else 1
        // Switch to the page of the tapped summary row
        this.postWithDelay(0.1f) {
            transitionStep(index)
        }
    }

    override fun onAddClicked() {
        // With no lossReason the dialog gets an empty option list.
        val options = (operationData as TransferOperation).lossReason?.availableOptions ?: emptyList()
        // In selectAction, it.first is the chosen index and it.second is the text shown in the
        // summary. The selection replaces selectedValues with a single-item list.
        DialogHelper.fieldPickerDialog(
            this,
            ViewEffectsUtils.getString(2131952827),
            options.map { it.name }.toTypedArray(),
            selectedIndex = selectedVesselIndex,
            pickListItem = null,
            selectAction = {
                selectedVesselIndex = it.first
                (operationData as TransferOperation).lossReason?.selectedValues = listOf(options[selectedVesselIndex])
                summaryFragment?.updateSummaryText(it.second)
            }
        ).show()
    }

    /**
     * Computed once from the first source vessel's unit, or empty when there are no source
     * vessels; later changes to sourceVessels do not update it.
     */
    override val destinationName: String by lazy {
        (operationData as TransferOperation).sourceVessels.firstOrNull()?.unit ?: ""
    }
    override val destinationId get() = (operationData as TransferOperation).commonSecondaryId

    override val sourceItems: List<PickListItem> = emptyList()
    override val destinations: List<PickListItem> = emptyList()


    // region Hooks and Summary Management
    override val summaryTitle get() = getLocalizedString(2131951805)
    val isSummaryVisible = true
    // endregion

    override val actionBarTitle get() = getLocalizedString(2131951808)

    companion object Launcher {
        // Writes the same extra keys that loadOperation reads.
        fun newInstance(context: Context, transferOperation: TransferOperation, headerText: String?) =
            Intent(context, OperationTransferActivity::class.java).also {
                it.putExtra("LIVE_OPERATION_DATA", transferOperation)
                it.putExtra("KEY_VESSEL_CODE", headerText)
            }
    }
}
