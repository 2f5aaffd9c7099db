/*
 * Runs a two-page bottling flow, with a vessel-selection page and a bottling-details page, inside
 * a pager adapter that is created on first use. loadOperation reads the operation and header text
 * from the launch intent. On submission, the pick list and selected fields are copied from
 * whichever fragments have been instantiated into that operation. It is then sent with
 * ApiClient.saveBottling, and the reply either goes to the summary fragment as an error or shows
 * the completion screen and sets result 100. The summary rows are built from the same fragments.
 */
package com.ixrozo.norvano.activity

import android.content.Context
import android.content.Intent
import app.main.OperationActivity
import bottling.BottlingOperation
import com.ixrozo.norvano.ApiClient
import com.ixrozo.norvano.R
import com.ixrozo.norvano.fragments.bottlingBulk.BottlingDetailsFragment
import com.ixrozo.norvano.fragments.common.IVesselSelectionOperationListener
import com.ixrozo.norvano.fragments.common.VesselSelectionFragment
import com.ixrozo.norvano.getLocalizedQuantityString
import com.ixrozo.norvano.getLocalizedString
import com.ixrozo.norvano.getQuantityHtmlString
import app.item.DetailItem
import app.labels.ListType
import app.model2.Operation
import app.model2.OperationType
import app.pager.BottlingPagerAdapter
import app.ui.list.SubmitSummaryItem
import app.tabs.MapFragmentPagerAdapter
import app.ui.setVisibilities
import com.mikepenz.fastadapter.GenericItem
import java.lang.ref.WeakReference
import com.ixrozo.norvano.formatNumberWithRounding

class BottlingActivity : OperationActivity<Operation>(), ServiceVesselSelectionHost {

    companion object {
        /**
         * The two extra keys must match the ones loadOperation reads, because the operation extra
         * is read there with a non-null assertion.
         */
        fun createIntent(
            context: Context,
            bottlingOperation: BottlingOperation,
            vesselCode: String?
        ): Intent {
            return Intent(context, BottlingActivity::class.java).apply {
                putExtra("LIVE_OPERATION_DATA", bottlingOperation)
                putExtra("KEY_VESSEL_CODE", vesselCode)
            }
        }
    }

    override fun getViewType() = vesselViewType
    /**
     * Index 0 maps to the source list and index 1 to details; any other index yields null.
     */
    override fun getStatusFor(index: Int): ListType? {
        return when (index) {
            0 -> ListType.Sources
            1 -> ListType.Details
            else -> null
        }
    }

    override fun onSegmentValidated() {
        // After a segment validates, this moves to the second segment, the same index that
        // getStatusFor maps to details.
        segmentedControl.selectSegment(1, false)
    }

    /**
     * The icons follow the page order used by onTextSubmitted: selection at 0, bottle at 1.
     */
    override val tabs get() = listOf<Int>(R.drawable.ic_loop, R.drawable.ic_bottle)

    /**
     * Every access returns the one adapter held by the lazy delegate.
     */
    override val pagerAdapter: MapFragmentPagerAdapter get() = operationStateLazy.value

    /**
     * The tag comes from the class name, so "VesselSelectionFragment" becomes
     * "VesselSelectionTab".
     */
    override val firstTabTag: String get() =
        VesselSelectionFragment::class.java.simpleName.replace("Fragment", "Tab")

    /**
     * This is always true, because isEditable is a constant.
     */
    override val isTabbed get() = isEditable

    fun getOperationTitle(): String = actionBarTitle

    override fun getVesselCode() = headerText

    /**
     * toMutableList returns a new list on each read.
     */
    override val selectedVessels get() = allVessels().toMutableList()

    override fun getVesselUnits() = vesselList()

    override val summaryTitle: String get() = titleText

    override val actionBarTitle: String get() =
        getLocalizedString(R.string.title_activity_bottling)

    override val subtitle: String? get() {
        // getOrNull turns an out-of-range currentIndex into a null subtitle instead of an
        // exception.
        return BottlingPagerAdapter.BottlingPage.values().getOrNull(currentIndex)?.title
    }

    /**
     * This does nothing until the selection fragment is instantiated; with 3 vessels selected, 3
     * picks the plural form and also fills the count.
     */
    override fun onSelectionCleared() {
        vesselSelectionFragment?.let { fragment ->
            val maxSelectable = fragment.getSelectedVesselCount()
            val caption = getLocalizedQuantityString(R.plurals.select_n_vessels, maxSelectable, maxSelectable)
            with(binding) {
                statusText.text = caption
                subtitleText.text = getLocalizedString(R.string.bulk_into_vessels,
                    formatNumberWithRounding(fragment.getSelectedVolume()),
                    fragment.getFirstVesselDescription())
            }
        }
    }

    /**
     * The order matters: the operation is filled from the fragments before registerResultListener
     * sends it, so the request carries the current picks and fields.
     */
    override fun onFilesSubmitted(confirmedExceptions: Set<*>) {
        super.onFilesSubmitted(confirmedExceptions)
        vesselSelectionFragment?.apply {
            (operationData as BottlingOperation).vessel = buildPickList()
        }
        bottlingDetailsFragment?.apply {
            (operationData as BottlingOperation).fields = (selectedFields as? MutableList) ?: ArrayList()
        }
        registerResultListener()
    }


    override fun getOperationType() = OperationType.Bottling

    override fun loadOperation(isRestored: Boolean) {
        // isRestored is not consulted, so the operation is always reread from the intent, and a
        // missing extra throws here.
        operationData = intent.getParcelableExtra<BottlingOperation>("LIVE_OPERATION_DATA")!!
        headerText = intent.getStringExtra("KEY_VESSEL_CODE")
    }

    override fun setupPager() {
        super.setupPager()
        setVisibilities(floatButton to false)
    }

    override fun onTextSubmitted(text: String) {
        // valueOf throws unless text exactly matches a constant name; every page other than
        // VesselSelection maps to step 1.
        val page = BottlingPagerAdapter.BottlingPage.valueOf(text)
        val index = if (page == BottlingPagerAdapter.BottlingPage.VesselSelection) {
            0
        } else {
            1
        }
        transitionStep(index, true)
    }

    private fun registerResultListener() {
        // The weak reference stops the pending callback from keeping the activity alive, and
        // replies that arrive while the activity is finishing are dropped.
        val weakReference = WeakReference(this@BottlingActivity)
        val op = operationData as BottlingOperation
        ApiClient.saveBottling(op) { success, error ->
            weakReference.get()?.let {
                if(it.isFinishing) return@let
                // Only error decides the outcome: if it is non-null, the summary fragment receives
                // it.
                if (error != null) {
                    it.summaryFragment?.finish(error)
                } else {
                    // The result code 100 with FETCH_PRODUCT true is set inside the block given to
                    // showSubmitCompleteFragment.
                    it.showSubmitCompleteFragment {
                        val output = Intent().apply {
                            putExtra("FETCH_PRODUCT", true)
                        }
                        it.setResult(100, output)
                    }
                }
            }
        }
    }

    /**
     * This returns an empty list, never null, when neither fragment is instantiated, and at most
     * one row per page.
     */
    override fun getSummaryItemsList(): MutableList<GenericItem>? {
        val summaryItems = mutableListOf<GenericItem>()
        val vesselFragment = vesselSelectionFragment
        val detailsFragment = bottlingDetailsFragment
        vesselFragment?.let {
            val bottledNumber = formatNumberWithRounding(it.getSelectedVolume())
            // The unit comes from the first source vessel and is an empty string when there are
            // none.
            val units = this.vesselSource.vessels.firstOrNull()?.unit ?: ""

            val detail = DetailItem(
                R.drawable.ic_loop,
                getQuantityHtmlString(
                    R.plurals.bulk_items_html,
                    it.getSelectedVesselCount(),
                    it.getSelectedVesselCount(),
                    bottledNumber,
                    units
                ).trim(),
                tag = "VesselSelection")

            summaryItems.add(SubmitSummaryItem(detail))
        }
        detailsFragment?.let {
            val bottledUnits = formatNumberWithRounding(it.bottledUnits)
            // The rounded, formatted count is parsed back to an Int, which serves both as the
            // plural selector and as the format argument.
            val planet = getQuantityHtmlString(
                R.plurals.bottling_units_html,
                bottledUnits.toInt(),
                bottledUnits.toInt()
            ).trim()
            val d = DetailItem(R.drawable.ic_bottle, planet, tag = "BottlingDetails")
            summaryItems.add(SubmitSummaryItem(d))
        }
        return summaryItems
    }

    private val operationStateLazy = lazy { BottlingPagerAdapter(fragmentManager) }
    private val vesselViewType
        get() = IVesselSelectionOperationListener.VesselViewType.Editable
    private val isEditable
        get() = true
    override val vesselSource: BottlingOperation
        get() = operationData as BottlingOperation

    /**
     * The fragment is looked up by page ordinal; as? yields null when the entry is absent or of
     * another type.
     */
    private val vesselSelectionFragment: VesselSelectionFragment?
        get() = pagerAdapter.getInstantiatedFragments()[
                BottlingPagerAdapter.BottlingPage.VesselSelection.ordinal
        ] as? VesselSelectionFragment

    private val bottlingDetailsFragment: BottlingDetailsFragment?
        get() = pagerAdapter.getInstantiatedFragments()[
                BottlingPagerAdapter.BottlingPage.BottlingDetails.ordinal
        ] as? BottlingDetailsFragment

    override fun onPageChanged(isEditable: Boolean) {
        super.onPageChanged(isEditable)
        // The comparison is by identity, so the float button shows only while the instantiated
        // details fragment is the current page.
        if (currentFragment === bottlingDetailsFragment) {
            setVisibilities(floatButton to true)
        } else {
            setVisibilities(floatButton to false)
        }
    }

    /**
     * This is resolved once when the activity object is constructed, not on each summaryTitle
     * read.
     */
    private val titleText = getLocalizedString(R.string.title_format_done)
}
