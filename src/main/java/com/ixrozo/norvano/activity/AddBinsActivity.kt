/*
 * Lets the user add bins for a fruit receival and returns them with totals. createIntent packs
 * units, net text, scale factor, load limit and existing bins. restoreState reads the units, net
 * text and limit, and setupViews then loads the bins and scale factor, adds the bin fragment once
 * and places a three-value totals row in the middle frame. The row and the fragment's unit both
 * need netUnit, so restoreState must run before setupViews. submitBins checks the fragment's
 * entries and, when none are empty or invalid, finishes with result 100 carrying the new bins, net
 * total and bin count.
 */
package com.ixrozo.norvano.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.util.TypedValue
import androidx.constraintlayout.widget.ConstraintSet
import com.ixrozo.norvano.App
import com.ixrozo.norvano.R
import com.ixrozo.norvano.fragments.newFruitReceival.AddBinFragment
import com.ixrozo.norvano.fragments.newFruitReceival.IAddBinFields
import com.ixrozo.norvano.getLocalizedString
import app.main.ActivityHelper
import app.main.BaseFragment2
import app.model2.SimpleSearchResult
import app.ui.addViewFaded
import app.ui.applyFragmentOps
import app.forms.ThreeValueRow

class AddBinsActivity : ActivityHelper(), IAddBinFields {

    // The scaffold's parts and hooks under the names this screen gives them: the bins page sits
    // in the fragment container, the totals row in the middle frame.
    private val currentFragment get() = supportFragmentManager.findFragmentByTag("ADDED_FRAGMENT")
    private val hostFragmentManager get() = supportFragmentManager
    private val customContainer get() = midCustomFrameLayout
    private val constraintRoot get() = rootContainer
    private val overlayGroup get() = overlayViewGroup

    override fun restoreState(savedInstanceState: Bundle?) = readIntentExtras(savedInstanceState)
    override fun getTitleText(): String = getLocalizedString(R.string.addbin_title)
    override fun getSubmitLabel(): String = getLocalizedString(R.string.done)
    override fun onSubmit() = submitBins()
    override fun isCompactLayout(): Boolean = false
    override fun shouldConfirmExit(): Boolean = false
    override fun cleanUpBeforeFinish() {}

    companion object {
        /**
         * The keys must match the reads in readIntentExtras and setupViews; a null scale factor
         * reads back as 0.0.
         */
        fun createIntent(context: Context, netUnit: String, netText: String, scaleFactor: Double? ,defaultTareUnit: String, maxLoad: Double, bins: ArrayList<out Parcelable> ): Intent {
            val intent = Intent(context, AddBinsActivity::class.java)
            intent.putExtra("NET_UNIT", netUnit)
            intent.putExtra("NET_TEXT",netText)
            intent.putExtra("EXISTED_BINS", bins)
            intent.putExtra("SCALE_FACTOR", scaleFactor)
            intent.putExtra("DEFAULT_TARE_UNIT", defaultTareUnit)
            intent.putExtra("MAX_LOAD", maxLoad)
            return intent
        }

        /** The bin scale page's form: its net unit, scale name, unit factor and net load limit. */
        fun createIntent(
            context: Context, defaultBinUnit: String, scaleType: String?, unitFactor: Double?,
            defaultTareUnit: String, netMaxLoad: Double?, bins: ArrayList<out Parcelable>
        ): Intent = createIntent(context, defaultBinUnit, scaleType ?: "", unitFactor, defaultTareUnit, netMaxLoad ?: 0.0, bins)
    }

    private lateinit var netUnit: String
    private lateinit var tareUnit: String
    private var scaleFactor: Double = 0.0
    private var maxLoad: Double = 0.0
    private lateinit var customGrossTareNetView: ThreeValueRow
    private var selectionEnabled: Boolean = false
    private val primaryTitle = getLocalizedString(R.string.net_total)
    private val secondaryTitle = getLocalizedString(R.string.title_number_bins)
    private var netText: String = ""
    /**
     * getBins returns this list itself, not a copy, so any caller's edits change it.
     */
    private val existingBins = arrayListOf<Parcelable>()
    override fun getBins(): MutableList<Parcelable> = existingBins
    private val quickAddEnabled: Boolean = true


    private fun findFragment(): AddBinFragment? {
        return (currentFragment.takeIf { it is AddBinFragment } as AddBinFragment?)
    }

    /**
     * Any missing string extra fails its !! and is rethrown as IllegalArgumentException without
     * the original cause.
     */
    fun readIntentExtras(savedInstanceState: Bundle?) {
        try {
            // Without the extra the load limit is 0.0.
            maxLoad = intent.getDoubleExtra("MAX_LOAD", 0.0)
            netUnit = intent.getStringExtra("NET_UNIT")!!
            setNetText(intent.getStringExtra("NET_TEXT")!!)

            tareUnit = intent.getStringExtra("DEFAULT_TARE_UNIT")!!

        } catch (e: Exception) {
            throw IllegalArgumentException("error when load initial data")
        }
    }
    /**
     * Reports the scale factor read in setupViews, 0.0 until then.
     */
    override fun getGrossWeight(): Double {
        return scaleFactor
    }
    private fun addCustomGrossTareNetView() {
        // Uses netUnit as the row's unit and the net text as its third label, so readIntentExtras
        // must have set both.
        customGrossTareNetView = ThreeValueRow(this).apply {
            unit = netUnit
            id = R.id.entry_row_scroll_view
            setThirdLabel(getBinCode())
        }
        customContainer.addViewFaded(customGrossTareNetView)
    }
    fun setupListeners() {

    }
    override fun setupViews() {
        super.setupViews()
        // A null or empty list leaves existingBins as it is; otherwise the bins are appended.
        val bins : ArrayList<Parcelable>? = intent.getParcelableArrayListExtra("EXISTED_BINS")
        scaleFactor = intent.getDoubleExtra("SCALE_FACTOR", 0.0)

        if(bins != null && !bins.isEmpty()){
            existingBins.addAll(bins)
        }

            // The fragment is added only when none is found under "ADDED_FRAGMENT".
            findFragment() ?: hostFragmentManager.applyFragmentOps {
                add(fragmentContainer.id, AddBinFragment.newInstance(true, netUnit), "ADDED_FRAGMENT")
            }
        addCustomGrossTareNetView()
    }
    override fun onSearchResultSelected(item: SimpleSearchResult?) {
        findFragment()?.onSearchResultSelected(item)
    }

    fun getOverlayRoot() = overlayGroup

    /**
     * Fills the row's three slots in gross, net, tare order; the row must already exist from
     * setupViews.
     */
    override fun setWeights(grossValue: Double, netValue: Double, tareValue: Double) {
        customGrossTareNetView.setFirstValue(grossValue)
        customGrossTareNetView.setSecondValue(netValue)
        customGrossTareNetView.setThirdValue(tareValue)
    }
    fun getSecondaryTitle() = secondaryTitle
    fun getPrimaryTitle() = primaryTitle
    /**
     * Reports the load limit from the intent, 0.0 when absent.
     */
    override fun getNetWeight() = maxLoad
    /**
     * Puts the fragment container below the header that holds the custom row, e.g. 15dp at density 2.0 gives a 30px gap.
     */
    override fun applyConstraints() {
        val constraintSet = ConstraintSet()
        constraintSet.clone(constraintRoot)
        constraintSet.connect(
            fragmentContainer.id,
            ConstraintSet.TOP,
            midCustomLayout.id,
            ConstraintSet.BOTTOM
        )
        // 15dp when resources are available, otherwise 15px
        constraintSet.setMargin(
            fragmentContainer.id,
            ConstraintSet.TOP,
            App.compositionRoot.resources?.let {
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    15f,
                    it.displayMetrics
                ).toInt()
            } ?: 15
        )
        constraintSet.applyTo(constraintRoot)
    }
    /**
     * The bin code is the net text passed in, and the bin name below is the default tare unit.
     */
    override fun getBinCode() = netText
    override fun getBinName() = tareUnit
    fun isQuickAddEnabled(): Boolean = quickAddEnabled
    fun isSelectionEnabled(): Boolean = selectionEnabled

    fun onFragmentOffsetChanged(fragment: BaseFragment2, offset: Int) {}
    fun setNetText(netText: String) {
        this.netText = netText
    }
    fun submitBins() {
        findFragment()?.run {

            // Both checks must return -1, meaning no empty mandatory field and no invalid entry;
            // otherwise nothing is returned and the page stays open.
            if (getEmptyMandatoryFieldAdapterIndex(true) == -1 && findFirstInvalidIndex() == -1) {
                val bins = arrayListOf<Parcelable>()
                // The items are copied into an ArrayList so they can go out as a parcelable list
                // extra.
                bins.addAll(getItems())
                val totalNet = getDifference()
                val binCount = getTotalCount()

                val resultIntent = Intent()
                resultIntent.putExtra("NEW_BINS", bins)
                resultIntent.putExtra("TOTAL_NET", totalNet)
                resultIntent.putExtra("NUM_OF_BINS", binCount)
                // Result code 100, with the new bins, net total and count under the keys the
                // caller reads.
                setResult(100, resultIntent)
                finish()
            }
        }
    }
}
