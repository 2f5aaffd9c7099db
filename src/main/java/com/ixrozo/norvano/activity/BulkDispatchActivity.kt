/*
 * Runs a two-page bulk dispatch flow: vessels are chosen first, then dispatch details, with both
 * pages served by a pager adapter created on first use. The operation, a BottlingOperation, and
 * the header text come from the launch intent in loadOperation. On submission, the pick list and
 * fields from the instantiated fragments are written into that operation, which
 * ApiClient.saveBulkDispatch then sends. An error goes to the summary fragment; success shows the
 * completion screen and sets result 100. Summary rows reuse the selection fragment's volume and
 * count and the details fragment's dispatchTo text.
 */
package com.ixrozo.norvano.activity

import android.content.Context
import android.content.Intent
import app.main.OperationActivity
import bottling.BottlingOperation
import com.ixrozo.norvano.ApiClient
import com.ixrozo.norvano.R
import com.ixrozo.norvano.fragments.bottlingBulk.BulkDetailsFragment
import com.ixrozo.norvano.fragments.common.IVesselSelectionOperationListener
import com.ixrozo.norvano.fragments.common.VesselSelectionFragment
import com.ixrozo.norvano.getLocalizedQuantityString
import com.ixrozo.norvano.getLocalizedString
import com.ixrozo.norvano.getQuantityHtmlString
import app.item.DetailItem
import app.labels.ListType
import app.model2.Operation
import app.model2.OperationType
import app.pager.BulkDispatchPagerAdapter
import app.ui.list.SubmitSummaryItem
import app.tabs.MapFragmentPagerAdapter
import app.ui.setVisibilities
import com.mikepenz.fastadapter.GenericItem
import java.lang.ref.WeakReference
import com.ixrozo.norvano.formatNumberWithRounding

class BulkDispatchActivity : OperationActivity<Operation>(), ShipVesselSelectionHost {

    companion object {
        /**
         * The extra keys here must match loadOperation, which asserts the operation extra is
         * non-null.
         */
        fun createIntent(
            context: Context,
            bulkDispatchOperation: BottlingOperation,
            vesselCode: String?
        ): Intent {
            return Intent(context, BulkDispatchActivity::class.java).apply {
                putExtra("LIVE_OPERATION_DATA", bulkDispatchOperation)
                putExtra("KEY_VESSEL_CODE", vesselCode)
            }
        }
    }
    /**
     * This is skipped until the selection fragment exists; with 2 vessels selected, 2 selects the
     * plural form and is also the displayed count.
     */
    override fun onSelectionCleared() {
        vesselSelectionFragment?.let { fragment ->
            val selectedCount = fragment.getSelectedVesselCount()
            val caption = getLocalizedQuantityString(
                R.plurals.select_n_vessels,
                selectedCount,
                selectedCount
            )
            with(binding) {
                statusText.text = caption
                subtitleText.text = getLocalizedString(
                    R.string.bulk_into_vessels,
                    formatNumberWithRounding(fragment.getSelectedVolume()),
                    fragment.getFirstVesselDescription()
                )
            }
        }
    }

    override fun onSegmentValidated() {
        // After validation, this jumps to the second segment, which getStatusFor maps to
        // destinations.
        segmentedControl.selectSegment(1, false)
    }

    override fun getStatusFor(index: Int): ListType? {
        // Index 0 is sources, index 1 is destinations, and any other index is null.
        return when (index) {
            0 -> ListType.Sources
            1 -> ListType.Destinations
            else -> null
        }
    }

    override fun getViewType() = vesselViewType

    override val tabs get() = listOf<Int>(R.drawable.ic_loop, R.drawable.ic_dispatch)

    override val pagerAdapter: MapFragmentPagerAdapter get() = operationStateLazy.value

    /**
     * This yields "VesselSelectionTab" from the fragment's class name.
     */
    override val firstTabTag: String get() =
        VesselSelectionFragment::class.java.simpleName.replace("Fragment", "Tab")

    override val isTabbed get() = isEditable

    fun getOperationTitle(): String = actionBarTitle

    override fun getVesselCode() = headerText

    /**
     * Each read builds a new mutable copy.
     */
    override val selectedVessels get() = allVessels().toMutableList()

    override fun getVesselUnits() = vesselList()

    override val summaryTitle: String get() = titleText

    override val actionBarTitle: String get() =
        getLocalizedString(R.string.title_activity_bulk_dispatch)

    /**
     * An index outside the page enum gives a null subtitle rather than throwing.
     */
    override val subtitle: String? get() =
        BulkDispatchPagerAdapter.BulkDispatchPage.values().getOrNull(currentIndex)?.title

    override fun getOperationType() = OperationType.BulkDispatch

    override fun loadOperation(isRestored: Boolean) {
        // The operation is always reread from the intent whatever isRestored is, and the call
        // throws if the extra is missing.
        operationData = intent.getParcelableExtra<BottlingOperation>("LIVE_OPERATION_DATA")!!
        headerText = intent.getStringExtra("KEY_VESSEL_CODE")
    }

    override fun setupPager() {
        super.setupPager()
        setVisibilities(floatButton to false)
    }

    /**
     * The fragments' state is copied into the operation before it is sent, so the request reflects
     * the latest selection.
     */
    override fun onFilesSubmitted(confirmedExceptions: Set<*>) {
        super.onFilesSubmitted(confirmedExceptions)
        vesselSelectionFragment?.apply {
            (operationData as BottlingOperation).vessel = buildPickList()
        }
        bulkDetailsFragment?.apply {
            (operationData as BottlingOperation).fields = (selectedFields as? MutableList) ?: ArrayList()
        }
        registerResultListener()
    }

    override fun onTextSubmitted(text: String) {
        // valueOf throws for text that is not a constant name; any page but VesselSelection goes
        // to step 1.
        val page = BulkDispatchPagerAdapter.BulkDispatchPage.valueOf(text)
        val index = if (page == BulkDispatchPagerAdapter.BulkDispatchPage.VesselSelection) {
            0
        } else {
            1
        }
        transitionStep(index, true)
    }

    private fun registerResultListener() {
        // Holding the activity weakly lets it be collected while the request is pending, and
        // callbacks are ignored once it is finishing.
        val weakReference = WeakReference(this)
        val op = operationData as BottlingOperation

        ApiClient.saveBulkDispatch(op) { success, error ->
            weakReference.get()?.let {
                if (it.isFinishing) return@let
                // A non-null error is handed to the summary fragment; otherwise the completion
                // screen is shown.
                if (error != null) {
                    it.summaryFragment?.finish(error)
                } else {
                    it.showSubmitCompleteFragment {
                        val output = Intent().apply {
                            putExtra("FETCH_PRODUCT", true)
                        }
                        // Result code 100 with FETCH_PRODUCT true is set from within the block
                        // passed to showSubmitCompleteFragment.
                        it.setResult(100, output)
                    }
                }
            }
        }
    }

    /**
     * The list is empty, never null, when no page fragment is instantiated.
     */
    override fun getSummaryItemsList(): MutableList<GenericItem>? {
        val summaryItems = mutableListOf<GenericItem>()
        val vesselFragment = vesselSelectionFragment
        val bulkDetails = bulkDetailsFragment

        vesselFragment?.let {
            val bottledNumber = formatNumberWithRounding(it.getSelectedVolume())
            // The unit is taken from the first source vessel, or an empty string if there are
            // none.
            val units = vesselSource.vessels.firstOrNull()?.unit ?: ""
            val detail = DetailItem(R.drawable.ic_loop,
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

        bulkDetails?.apply {
            // The details row shows dispatchTo as the fragment provides it, without plural
            // formatting.
            val detail = DetailItem(R.drawable.ic_dispatch, dispatchTo, tag = "BulkDispatchDetails")
            summaryItems.add(SubmitSummaryItem(detail))
        }

        return summaryItems
    }

    private val operationStateLazy = lazy { BulkDispatchPagerAdapter(fragmentManager) }
    private val vesselViewType
        get() = IVesselSelectionOperationListener.VesselViewType.Editable
    private val isEditable
        get() = true
    override val vesselSource: BottlingOperation
        get() = operationData as BottlingOperation

    /**
     * The fragment is fetched by page ordinal and is null when the entry is missing or not a
     * VesselSelectionFragment.
     */
    private val vesselSelectionFragment: VesselSelectionFragment?
        get() = pagerAdapter.getInstantiatedFragments()[
                BulkDispatchPagerAdapter.BulkDispatchPage.VesselSelection.ordinal
        ] as? VesselSelectionFragment

    private val bulkDetailsFragment: BulkDetailsFragment?
        get() = pagerAdapter.getInstantiatedFragments()[
                BulkDispatchPagerAdapter.BulkDispatchPage.BulkDispatchDetails.ordinal
        ] as? BulkDetailsFragment

    /**
     * This is evaluated once at construction and reused by summaryTitle.
     */
    private val titleText = getLocalizedString(R.string.bulk_dispatch_summary_title)
}
