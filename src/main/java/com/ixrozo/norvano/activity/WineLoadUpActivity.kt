/*
 * Runs a wine load-up operation. It reads the operation from the launching intent, hosts a pager
 * with composition, details and vessel pages, and on submit copies each page's fields onto the
 * operation before saving it through ApiClient. Each page fragment is looked up in the pager
 * adapter by page ordinal and can be null, so a missing page adds nothing to the submitted fields
 * and shows zeros in the summary. Composition edits come back from WineLoadUpCompositionActivity
 * through handleBarcodeResult. The summary list links back to the pages through onTextSubmitted.
 */
package com.ixrozo.norvano.activity

import android.content.Context
import android.content.Intent
import android.view.ViewGroup
import com.ixrozo.norvano.ApiClient
import com.ixrozo.norvano.R
import com.ixrozo.norvano.fragments.BlankFragment
import com.ixrozo.norvano.fragments.wineLoadUpFragments.CreateVesselForWineFragment
import com.ixrozo.norvano.fragments.wineLoadUpFragments.WineCompositionFragment
import com.ixrozo.norvano.fragments.wineLoadUpFragments.WineLoadUpDetailsFragment
import com.ixrozo.norvano.summaryPage.fragments.OperationSummarySubmitFragment
import com.ixrozo.norvano.getHtmlString
import com.ixrozo.norvano.getResString
import com.ixrozo.norvano.setGoneWhen
import app.labels.ListType
import listitems.IconTextListItem
import app.ui.list.IconTextItem as TitleItem
import app.loadup.CompositionField
import app.loadup.PercentFieldGroup
import app.loadup.WineLoadupOperation
import app.model2.FieldModel
import app.model2.FieldType
import app.model2.Operation
import app.model2.OperationType
import app.main.OperationActivity
import app.pager.WineLoadUpPagerAdapter
import listitems.IconTextItem
import app.item.SummaryTitleItem
import java.lang.ref.WeakReference
import com.mikepenz.fastadapter.GenericItem
import com.ixrozo.norvano.formatNumberWithRounding

class WineLoadUpActivity : OperationActivity<Operation>(), ListDataView {
    /**
     * The getter builds a new three-icon list on every access, so changes made to a returned list
     * are not kept.
     */
    override val tabs: MutableList<Int> get() = mutableListOf(R.drawable.blending, R.drawable.details, R.drawable.truck)
    /**
     * Derived from the class name, for example "WineCompositionFragment" becomes
     * "WineCompositionTab".
     */
    override val firstTabTag: String
        get() = WineCompositionFragment::class.java.simpleName.replace("Fragment", "Tab")
    override fun getRepository() = operationData as WineLoadupOperation
    override fun getOperationType() = OperationType.WineLoadUp

    private var readOnly = false

    /**
     * Lazy, so vintage, variety and region are read from the repository on first access only, and
     * later changes to the operation are not reflected here.
     */
    private val vesselTabs by lazy {
        listOf(
            CompositionField(repository.vintage, CompositionField.CompositionType.Vintage),
            CompositionField(repository.variety, CompositionField.CompositionType.Variety),
            CompositionField(repository.region, CompositionField.CompositionType.Region))
    }
    override fun getSelectedItems(): List<CompositionField> = vesselTabs
    override val actionBarTitle get() = getResString(R.string.winelu_actionbar_title)
    override val summaryTitle get() = getResString(R.string.winelu_summary_title)
    override val isTabbed get() = readOnly

    override fun loadOperation(reload: Boolean) {
        // Uses the same key that createIntent writes. The !! throws if the extra is missing, and
        // the reload flag is not used.
        operationData = intent.getParcelableExtra<WineLoadupOperation>("LIVE_OPERATION_DATA")!!
    }

    override val pagerAdapter by lazy { WineLoadUpPagerAdapter(fragmentManager) }
    /**
     * Yields null when the page has not been instantiated yet or the stored fragment is not of the
     * expected type; the two getters below work the same way.
     */
    private val vesselFragment: CreateVesselForWineFragment?
        get() = pagerAdapter.getInstantiatedFragments()[WineLoadUpPagerAdapter.WineLoadUpPage.VesselTypeSelection.ordinal] as? CreateVesselForWineFragment

    private val compositionFragment: WineCompositionFragment?
        get() = pagerAdapter.getInstantiatedFragments()[WineLoadUpPagerAdapter.WineLoadUpPage.Composition.ordinal] as? WineCompositionFragment

    private val detailsFragment: WineLoadUpDetailsFragment?
        get() = pagerAdapter.getInstantiatedFragments()[WineLoadUpPagerAdapter.WineLoadUpPage.Details.ordinal] as? WineLoadUpDetailsFragment


    override fun setupPager() {
        super.setupPager()
        floatButton.setGoneWhen(true)
        textLayer.setGoneWhen(true)
    }

    override fun onFilesSubmitted(confirmedExceptions: Set<*>) {
        super.onFilesSubmitted(confirmedExceptions)
        // Detail fields come first, then the composition pick-list fields. A page that is not
        // instantiated contributes an empty list.
        repository.fieldsToSubmit = (detailsFragment?.getFieldsFromAdapter() ?: listOf()) + (compositionFragment?.buildPickListFields() ?: listOf())
        // The vessels field is replaced only when the vessel page exists and returns review items;
        // otherwise the old value stays.
        vesselFragment?.buildReviewItems()?.let{
            repository.vessels = FieldModel(fieldType = FieldType.PickList).apply {
                selectedOptions = it
            }
        }
        // The save must start after the fields above are set, because it sends operationData as it
        // is at that moment.
        registerSubmitCallback()
    }

    override val subtitle: String
        get() = WineLoadUpPagerAdapter.WineLoadUpPage.values().getOrNull(currentIndex)?.title.orEmpty()


    override fun showOperationNote() {
        val html = getHtmlString(R.string.operation_note)
        // When the nav host's first child is not a BlankFragment, the note is not shown.
        val blankFragment = navHostFragment.childFragmentManager.fragments[0] as? BlankFragment
        blankFragment?.navigateToSummary(OperationSummarySubmitFragment.Config(summaryTitle, html))
    }

    override fun getStatusFor(index: Int): ListType? {
        return when (index) {
            0 -> ListType.Details
            1 -> ListType.Compositions
            2 -> ListType.Destinations
            else -> null
        }

    }

    override fun onTextSubmitted(text: String) {
        // valueOf throws IllegalArgumentException for text that is not a SummaryType name. Each
        // summary section maps to the page index of its page.
        navigateToPage(when (SummaryTitleItem.SummaryType.valueOf(text)) {
            SummaryTitleItem.SummaryType.Details -> 0
            SummaryTitleItem.SummaryType.Composition -> 1
            SummaryTitleItem.SummaryType.Vessels -> 2
        })
    }

    private fun registerSubmitCallback() {
        // The callback holds the activity only weakly, so a collected or finishing activity is
        // skipped instead of updated.
        val weakThis = WeakReference(this)
        ApiClient.saveWineLoadup(operationData as WineLoadupOperation) { _, error ->
            weakThis.get()?.takeIf{!it.isFinishing}?.let{
                // On error the summary fragment receives the error and the completion screen is
                // not shown.
                if (error != null) {
                    (it.summaryFragment)?.let { fragment ->
                        fragment.finish(
                            error
                        )
                    }
                    return@saveWineLoadup
                }
                it.showSubmitCompleteFragment()
            }
        }
    }


    override fun handleBarcodeResult(requestCode: Int, data: Intent) {
        // Only results from the composition editor are handled here; all other request codes go to
        // the base class.
        if (requestCode != WineLoadUpCompositionActivity.requestCode) {
            super.handleBarcodeResult(requestCode, data)
        } else {
            // A missing list extra becomes an empty list, and that empty list still replaces the
            // page's compositions.
            val compositions = data.getParcelableArrayListExtra<PercentFieldGroup>(
                "RETURNED_COMPOSITION_LIST"
            )?.toList() ?: emptyList()
            compositionFragment?.setCompositions(compositions)
        }
    }

    /**
     * Entries that are not GenericItem are dropped from the list.
     */
    override fun getSummaryItemsList(): MutableList<GenericItem>? = buildSummaryItems().filterIsInstance<GenericItem>().toMutableList()

    // Summary list: details, composition, then the vessels header with its two vessel rows.
    fun buildSummaryItems(): List<Any> {
        val list = ArrayList<Any>()
        // Each section title is added even when its page gives no items, so the header layout
        // stays fixed.
        val detailsTitle = TitleItem(SummaryTitleItem(2131165566, SummaryTitleItem.SummaryType.Details))
        val detailsItems = detailsFragment?.buildDetailItems()
        list.add(detailsTitle)
        if (!detailsItems.isNullOrEmpty()) {
            list.addAll(detailsItems)
        }
        val compositionTitle = TitleItem(SummaryTitleItem(2131165566, SummaryTitleItem.SummaryType.Composition))
        val compositionItems = compositionFragment?.buildCompositionItems()
        list.add(compositionTitle)
        if (!compositionItems.isNullOrEmpty()) {
            list.addAll(compositionItems)
        }
        val vesselsTitle = TitleItem(SummaryTitleItem(2131165566, SummaryTitleItem.SummaryType.Vessels))
        // Vessel totals and counts fall back to 0.0 and 0 when the vessel page is not
        // instantiated.
        val primaryVolume = getHtmlString(
            2131951936,
            formatNumberWithRounding((vesselFragment?.getTankTotal() ?: 0.0)),
            (operationData as WineLoadupOperation).volumeUnit
        )
        val primaryRow = IconTextListItem(
            IconTextItem(
                2131165713,
                getResString(2131952862),
                primaryVolume,
                (vesselFragment?.getTankCount() ?: 0).toString()
            )
        )
        val secondaryVolume = getHtmlString(
            2131951936,
            formatNumberWithRounding((vesselFragment?.getOtherTotal() ?: 0.0)),
            (operationData as WineLoadupOperation).volumeUnit
        )
        val secondaryRow = IconTextListItem(
            IconTextItem(
                2131165698,
                getResString(2131952858),
                secondaryVolume,
                (vesselFragment?.getOtherCount() ?: 0).toString()
            )
        )
        list.add(vesselsTitle)
        list.add(primaryRow)
        list.add(secondaryRow)
        return list
    }

    companion object IntentFactory {
        /**
         * The operation is put under "LIVE_OPERATION_DATA", the key that loadOperation reads.
         */
        fun createIntent(context: Context, wineLoadUpOperation: WineLoadupOperation): Intent {
            val intent = Intent(context, WineLoadUpActivity::class.java)
            intent.putExtra("LIVE_OPERATION_DATA", wineLoadUpOperation)
            return intent
        }
    }

    override fun getOverlayViewGroup(): ViewGroup = overlayViewGroup

}
