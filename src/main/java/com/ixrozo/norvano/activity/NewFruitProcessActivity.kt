/*
 * Runs the fruit-processing operation screen for one Extraction. loadOperation reads the
 * Extraction from the launching intent. A pager then shows four pages: fields, parcels (or
 * planned-parcel info when there are none), additives and destinations. A change in the additives
 * fragment reaches onAdditiveChanged, which passes it to the destinations fragment and refreshes
 * the additives segment highlight. Both the summary and the save copy the additives fragment's
 * current groups into the extraction before reading it. Every member that reads extraction casts
 * operationData, so loadOperation must run before any of them.
 */
package com.ixrozo.norvano.activity

import android.content.Context
import android.content.Intent
import android.view.Menu
import android.view.MenuItem
import com.ixrozo.norvano.ApiClient
import com.ixrozo.norvano.App
import com.ixrozo.norvano.AppError
import com.ixrozo.norvano.DialogHelper
import com.ixrozo.norvano.R
import com.ixrozo.norvano.getHtmlString
import com.ixrozo.norvano.getLocalizedString
import com.ixrozo.norvano.localize
import com.ixrozo.norvano.getQuantityHtmlString
import com.ixrozo.norvano.postWithDelay
import com.ixrozo.norvano.SessionManager
import com.ixrozo.norvano.addMenuItemWithIcon
import com.ixrozo.norvano.formatNumberWithRounding
import com.ixrozo.norvano.fragments.IAdditiveListener
import com.ixrozo.norvano.fragments.NewAdditiveFragment
import com.ixrozo.norvano.fragments.newFruitProcess.NewFruitProcessDestFragment
import com.ixrozo.norvano.fragments.newFruitProcess.NewFruitProcessFieldsFragment
import app.form.ProductCallback
import app.item.DetailItem
import app.labels.ListType
import app.ui.list.SubmitSummaryItem
import app.main.OperationActivity
import app.model2.Operation
import app.model2.Extraction
import app.model2.ExtractionSubmitModel
import app.model2.FieldValue
import app.model2.OperationSection
import app.model2.OperationType
import app.model2.RateFieldGroup
import app.model2.StartMode
import app.pager.FruitProcessPagerAdapter
import app.pager.FruitProcessPagerAdapter.FruitProcessPage
import java.lang.ref.WeakReference
import com.ixrozo.norvano.ResourceUtils
import app.model2.ExtractionSubmitModel as ExtractionSubmission
import com.mikepenz.fastadapter.GenericItem

/**
 * Activity for fruit processing
 */
class NewFruitProcessActivity : OperationActivity<Operation>(), ProductCallback, IAdditiveListener {
    // The host's names for what the operation screen and the process pages ask of it.
    @get:JvmName("extractionValue")
    private val extraction get() = getExtraction()
    /**
     * This is read only inside tabsLazy, so the adapter gets the fragment manager the first time
     * pagerAdapter is used.
     */
    private val fragmentManagerLazy get() = fragmentManager

    override fun getOperationType(): OperationType = activityType

    override fun getSummaryItemsList(): MutableList<GenericItem>? = buildSummaryItems().toMutableList()

    override fun onValueChanged(value: Double?, amount: Double, fieldValue: FieldValue) = onAdditiveChanged(value, amount, fieldValue)

    /**
     * findFirstInvalidIndex returns -1 when nothing is invalid, so any other index makes the
     * operation invalid.
     */
    override fun isValid(): Boolean = findFirstInvalidIndex() == -1

    override fun isLocked(): Boolean = readOnly

    /**
     * This must run before anything reads extraction, because extraction is a cast of
     * operationData.
     */
    private fun setOperationData(extraction: Extraction) {
        operationData = extraction
    }

    /**
     * Tab indices follow pagerAdapter.availablePages, so callers resolve a page to its index
     * first, as onTabSelected does.
     */
    private fun selectTab(index: Int) = transitionStep(index)

    private fun setAttachmentsEnabled(enabled: Boolean) {
        attachmentsEnabled = enabled
    }

    private var attachmentsEnabled = false
    /**
     * The cast throws when operationData is unset or is not an Extraction, so this is only usable
     * once loadOperation has run.
     */
    override fun getExtraction() = operationData as Extraction
    /**
     * Gives null rather than throwing when currentIndex is outside the list of available pages.
     */
    override val subtitle get() = pagerAdapter.availablePages.elementAtOrNull(currentIndex)?.getTitle()

    /**
     * An extraction without a task id starts fresh; one with a task id resumes.
     */
    override val startState
        get() = if (extraction.taskId == null) StartMode.NewStart else StartMode.Resume

    /**
     * mutableSetOf keeps insertion order, so the pages are always Fields, one parcel page,
     * Additives, Destinations. That order matches tabs and getStatusFor. Because the adapter is
     * built once, the parcel page chosen on first access lasts for the activity's life. With no
     * parcels the order is Fields, PlannedParcelInfo, Additives, Destinations.
     */
    private val tabsLazy = lazy {
        val pages = mutableSetOf<FruitProcessPage>()
        pages.add(FruitProcessPage.Fields)

        when {
            extraction.parcels.isEmpty() -> pages.add(FruitProcessPage.PlannedParcelInfo)
            else -> pages.add(FruitProcessPage.Parcels)
        }

        pages.add(FruitProcessPage.Additives)
        pages.add(FruitProcessPage.Destinations)
        FruitProcessPagerAdapter(fragmentManagerLazy, pages)
    }

    override val pagerAdapter: FruitProcessPagerAdapter by tabsLazy

    override val additives
        get() = extraction.additives

    override val additiveQuantity
        get() = extraction.totalAmount

    override val isTabbed
        get() = readOnly

    private val defaultTitle = ResourceUtils.getString(R.string.op_title_fruit_process)
    override val summaryTitle: String
        get() = defaultTitle

    override val actionBarTitle: String
        get() =
            ResourceUtils.getString(R.string.operation_instructions)

    /**
     * "NewFruitProcessFieldsFragment" becomes the tag "NewFruitProcessFieldsTab".
     */
    override val firstTabTag
        get() = NewFruitProcessFieldsFragment::class.java.simpleName.replace(
            "Fragment",
            "Tab",
        )

    private var readOnly = false
    private var checkboxMode = false
    /**
     * instructionsShown makes setupPager open the instructions at most once. emptyWarningShown is
     * set only when the user accepts the empty-parcels dialog.
     */
    private var instructionsShown = false
    private var startWithInstructions = false
    private var emptyWarningShown = false

    val isCheckboxMode
        get() = checkboxMode

    override val activityType: OperationType
        get() = OperationType.FruitExtraction


    /**
     * This stays Submit until showOperationNote picks a mode, and onFilesSubmitted sends it with
     * the save.
     */
    private var submitMode = ExtractionSubmission.SubmitType.Submit
    override fun showOperationNote() {
        // The mode is chosen before super.showOperationNote, so a submit that follows the note
        // uses it. With no parcels, the extraction is saved as a draft.
        submitMode = when {
            extraction.parcels.isEmpty() -> ExtractionSubmission.SubmitType.Draft
            else -> ExtractionSubmission.SubmitType.Submit
        }

        super.showOperationNote()
    }

    override fun getSubmitSubtitle(): CharSequence?
        = if (extraction.parcels.isEmpty())
            ResourceUtils.getString(R.string.op_s_will_be_created)
        else super.getSubmitSubtitle()

    /**
     * Builds four rows in a fixed order: processed amount, additive count, destinations with total
     * output volume, and extraction rate. It also overwrites the extraction's additives with the
     * additives fragment's current groups.
     */
    fun buildSummaryItems(): List<SubmitSummaryItem> {
        val summaryList = mutableListOf<SubmitSummaryItem>()

        val parcelsSummary = SubmitSummaryItem(
            DetailItem(
                iconResource = R.drawable.ic_nav_parcel_no_border,
                ResourceUtils.getHtmlString(
                    R.string.fruit_processed_with_rate,
                    formatNumberWithRounding(extraction.totalAmount),
                    extraction.weightUnit,
                ).trim(),
                showCheckMark = true,
                which = if (extraction.parcels.isEmpty())
                    "PlannedParcelInfo" else "Parcels",
            ),
        )
        summaryList.add(parcelsSummary)

        // The result is null when the Additives page is missing or its fragment has not been
        // instantiated yet.
        val additiveFragment =
            pagerAdapter.indexOfPage(FruitProcessPage.Additives)
                ?.let { pagerAdapter.getInstantiatedFragments().get(it) }
                ?.let { it as? NewAdditiveFragment }
        val groups = additiveFragment?.currentItems() ?: emptyList()
        // When the additives fragment does not exist, this stores an empty list, so the additive
        // row then counts zero.
        extraction.setAdditives(groups)

        val additiveSummary = SubmitSummaryItem(
            DetailItem(
                iconResource = R.drawable.ic_nav_additive_no_border,
                ResourceUtils.getQuantityHtmlString(
                    R.plurals.additive_count_pl,
                    extraction.additives.size,
                    extraction.additives.size,
                ).trim(),
                showCheckMark = true,
                which = "Additives",
            ),
        )
        summaryList.add(additiveSummary)

        // Transfer volumes are parsed from their strings, and unparsable ones count as 0. For
        // example, "12.5", "" and "7" total 19.5.
        val totalOutputVolume = extraction.destinations.sumOf { group ->
            group.transferVolume.stringValue.toDoubleOrNull() ?: 0.0
        }

        val destSummary = SubmitSummaryItem(
            DetailItem(
                iconResource = R.drawable.ic_nav_vessels_no_border,
                ResourceUtils.getQuantityHtmlString(
                    R.plurals.destination_pl,
                    extraction.destinations.size,
                    extraction.destinations.size,
                    formatNumberWithRounding(totalOutputVolume),
                    extraction.volumeUnit,
                ).trim(),
                showCheckMark = true,
                which = "Destinations",
            ),
        )
        summaryList.add(destSummary)

        val totalRate = extraction.totalAmount

        // The zero check keeps the rate from dividing by zero and shows the missing-value text
        // instead. Otherwise, 19.5 output over a total amount of 30 gives 0.65, rounded to two
        // digits.
        val rateSummary = SubmitSummaryItem(
            DetailItem(
                iconResource = null,
                if (totalRate == 0.0) {
                    ResourceUtils.getHtmlString(
                        R.string.extraction_rate_empty,
                        ResourceUtils.getString(R.string.value_missing),
                    )
                } else ResourceUtils.getHtmlString(
                    R.string.extraction_rate_group,
                    formatNumberWithRounding(totalOutputVolume / totalRate, 2),
                    extraction.extractionRateUnit,
                ),
                showCheckMark = false,
                which = null,
            ),
        )
        summaryList.add(rateSummary)

        return summaryList
    }

    /**
     * Forwards an additive change to the destinations fragment once the additives fragment is
     * ready. The segment highlight is refreshed straight away, so it can run before the forwarded
     * block does.
     */
    fun onAdditiveChanged(
        quantity: Double?,
        rate: Double,
        newUnionColorId: FieldValue,
    ) {
        val additiveFragment =
            pagerAdapter.indexOfPage(FruitProcessPage.Additives)
                ?.let {
                    pagerAdapter.getInstantiatedFragments().get(it) as? NewAdditiveFragment
                }

        // Nothing is forwarded when the additives fragment is not instantiated. When the
        // destinations fragment is missing, the block returns without acting.
        additiveFragment?.whenReady {
            val destinationsFragment =
                pagerAdapter.indexOfPage(FruitProcessPage.Destinations)
                    ?.let { pagerAdapter.getInstantiatedFragments().get(it) }
                    as? NewFruitProcessDestFragment ?: return@whenReady

            // The rate is checked for a weight mismatch before the quantity and union colour are
            // applied.
            destinationsFragment.warnWeightMismatch(rate)
            destinationsFragment.applyAdditiveChange(quantity, newUnionColorId)
        }

        onSegmentValidated()
    }

    override val canShowBlankFragment: Boolean get() {
        // With no parcels, the dialog returns false on each call until the user confirms it.
        // Confirming marks the warning as shown and opens the operation note, which then selects
        // draft mode.
        if (extraction.parcels.isEmpty() && !emptyWarningShown) {
            DialogHelper.confirm(
                this,
                ResourceUtils.getString(R.string.details),
                ResourceUtils.getString(R.string.kindly_add_fruits),
                ResourceUtils.getString(R.string.op_add_s),
                { setEmptyWarningShown(true); showOperationNote() },
            ).show()
            return false
        }

        return super.canShowBlankFragment
    }

    fun onTabSelected(text: String) {
        // valueOf throws unless text exactly matches a page name. indexOf gives -1 for a page the
        // adapter lacks, such as Parcels when PlannedParcelInfo is shown.
        val page = FruitProcessPage.valueOf(text)
        val index = pagerAdapter.availablePages.indexOf(page)
        // The tab switch is posted with a short delay rather than made immediately.
        this.postWithDelay(0.1f) {
            selectTab(index)
        }
    }

    override fun loadOperation(reload: Boolean) {
        setAttachmentsEnabled(SessionManager.hasFruitExtractionAllUncrushed())
        // A missing extra stops loading with an exception, because nothing else here works without
        // an extraction.
        val operationData = (intent.getParcelableExtra<Extraction>("LIVE_OPERATION_DATA")
            ?: throw DataHolder.ConfigStorageErrors.ActivityInitException)

        setOperationData(operationData)

        startWithInstructions = intent
            .getBooleanExtra("START_WITH_INSTRUCTIONS", false)
        checkboxMode = intent.getBooleanExtra("IS_CHECKBOX_MODE", false)
        // Each parcel's editing state follows the checkbox mode passed in the intent.
        extraction.parcels.forEach { parcel ->
            parcel.setEditing(checkboxMode)
        }
        // The union colour is recomputed first, so every destination receives the fresh value.
        extraction.refreshUnionColor()
        extraction.destinations.forEach {
            it.updateColorId(extraction.unionParcelColorId)
        }
        // Validation stays off while there are no parcels to validate.
        setValidationEnabled(!extraction.parcels.isEmpty())
    }

    fun setEmptyWarningShown(shown: Boolean) {
        emptyWarningShown = shown
    }

    override fun setupPager() {
        super.setupPager()

        // Instructions open automatically only when the intent asked for them, only when text
        // exists, and only once. They use the actionable form, so handleBarcodeResult sees its
        // result.
        if (startWithInstructions) {
            if (!instructionsShown && extraction.instructionText != null) {
                instructionsShown = true
                showInstructions(true)
            }
        }
    }

    /**
     * The icons are parallel to the page order. Index 1 uses the parcel icon whether that page is
     * Parcels or PlannedParcelInfo.
     */
    override val tabs: List<Int>
        get() = listOf(
            R.drawable.ic_nav_detail,
            R.drawable.ic_nav_parcel_no_border,
            R.drawable.ic_nav_additive_no_border,
            R.drawable.ic_nav_vessels_no_border,
        )

    override fun onFilesSubmitted(confirmedExceptions: Set<*>) {
        super.onFilesSubmitted(confirmedExceptions)

        // The save callback reaches the activity only through this reference, so a pending request
        // does not hold the activity. A cleared reference makes the callback do nothing.
        val weak = WeakReference(this)

        val additiveFragment =
            pagerAdapter.indexOfPage(FruitProcessPage.Additives)?.let { pagerAdapter.getInstantiatedFragments().get(it) }
                ?.let { it as? NewAdditiveFragment }
        // The additives are refreshed from the fragment just before saving, as in
        // buildSummaryItems.
        val groups = additiveFragment?.currentItems() ?: emptyList()
        extraction.setAdditives(groups)
        val saveMode = ExtractionSubmitModel(extraction, submitMode)

        val apiCall =
            ApiClient.saveExtraction(saveMode) { _, error ->
                weak.get()?.apply {
                    // Nothing is shown once the activity is finishing.
                    if (isFinishing) return@apply

                    // An UnspecifiedError ends the callback with no feedback. Any other error goes
                    // to the summary fragment together with the confirmed exceptions.
                    if (error is AppError.UnspecifiedError) return@saveExtraction
                    else if (error != null) {
                        summaryFragment?.let {
                            it.finish(error, extraction.confirmedExceptions)
                        }
                    } else {
                        showSubmitCompleteFragment {
                            // On success, the result code 100 and the wasSuccessful flag reach the
                            // caller once the completion screen finishes.
                            setResult(100, Intent().apply { putExtra("wasSuccessful", true) })
                        }
                    }
                }
            }

        // The call is registered with the activity through setDisposable.
        setDisposable(apiCall)
    }

    override fun onSegmentValidated() {
        super.onSegmentValidated()
        // Segment 2 is the Additives page. It is highlighted when any additive group has warnings.
        // The cast to RateFieldGroup throws if an item is of another type.
        segmentedControl.setSegmentHighlight(
            2,
            (pagerAdapter.indexOfPage(FruitProcessPage.Additives)
                ?.let { pagerAdapter.getInstantiatedFragments().get(it) } as? NewAdditiveFragment)?.currentItems()
                ?.firstOrNull { (it as RateFieldGroup).hasWarnings() } != null,
        )
    }

    /**
     * The indices follow the fixed page order from tabsLazy. Any other index has no status.
     */
    override fun getStatusFor(index: Int): ListType? {
        return when (index) {
            0 -> ListType.Details
            1 -> ListType.Parcels
            2 -> ListType.Additives
            3 -> ListType.Destinations
            else -> null
        }
    }

    override fun handleBarcodeResult(requestCode: Int, data: Intent) {
        // This handles the result of the actionable instructions started by showInstructions.
        // Leaving them without the action closes the whole operation. Other request codes go to
        // the superclass.
        if (requestCode == ActionableInstructionsActivity.integerValue) {
            if (!data.getBooleanExtra("dismissedWithAction", false))
                finish()
        } else super.handleBarcodeResult(requestCode, data)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The instructions item is offered only outside summary mode, and only when the extraction
        // has instruction text.
        if (!isInSummaryMode && extraction.instructionText != null) {
            menu.addMenuItemWithIcon(
                R.id.ab_instructions,
                R.string.operation_instructions,
                R.drawable.ic_info_outline,
            )
        }

        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        return if (item.itemId == R.id.ab_instructions) {
            // Opening the instructions from the menu is logged as a section view. The instructions
            // then open in their non-actionable form.
            getNoteController().logSectionOpened(OperationSection.Instructions)
            showInstructions(false)
            true
        } else super.onOptionsItemSelected(item)
    }

    private fun showInstructions(
        actionable: Boolean,
    ) {
        // Without instruction text this does nothing, which both callers rely on.
        val instructions = extraction.instructionText ?: return
        val localization = getLocalizedString(R.string.operation_locations).localize()
        // The flag chooses the activity and its matching request code together. Only the
        // actionable code is checked in handleBarcodeResult.
        val (intent, code) = if (actionable) {
            ActionableInstructionsActivity.createIntent(
                this,
                ResourceUtils.getString(R.string.instructions),
                instructions,
                localization,
                ResourceUtils.getString(R.string.op_continue),
            ) to ActionableInstructionsActivity.integerValue
        } else InstructionsActivity.createIntent(
            this,
            ResourceUtils.getString(R.string.instructions),
            instructions,
            localization,
        ) to InstructionsActivity.getResourceValue()

        startActivityForResult(intent, code)
    }

    companion object {
        const val REQUEST_CODE = 121

        /**
         * Create an intent to process new fruit
         * @param context Context
         * @param extraction Extraction object
         * @return an [Intent] object
         */
        fun createIntent(
            context: Context,
            extraction: Extraction,
            isCheckboxMode: Boolean = false,
            startWithInstructions: Boolean = false,
        ) = Intent(context, NewFruitProcessActivity::class.java).apply {
            // These keys must match the ones loadOperation reads back. Missing flags default to
            // false there.
            putExtra("LIVE_OPERATION_DATA", extraction)
            putExtra("IS_CHECKBOX_MODE", isCheckboxMode)
            putExtra("START_WITH_INSTRUCTIONS", startWithInstructions)
        }

        /**
         * Resolved once on first read. It falls back to -1 when the composition root has no
         * resources.
         */
        private val columnCountLazy = lazy {
            App.compositionRoot
                .resources?.getInteger(R.integer.default_columns) ?: -1
        }
        val columnCount by columnCountLazy
    }
}

/** A summary row: its icon, its text, whether it shows as done and which page it opens. */
private fun DetailItem(iconResource: Int?, text: CharSequence, showCheckMark: Boolean, which: String?) =
    DetailItem(iconResource, text, null, showCheckMark, which)
