/*
 * Drives the bin weighing page of a fruit receival. loadReceival pulls the net weight field, the
 * scale picker, the other fields and the truck field from the host's receival, then rebuildItems
 * lays out the list: a summary row at position 0, a bin count row at 1, the net summary at 2, and
 * optional header and refresh rows. Tapping the bin count row opens AddBinsActivity with request
 * code 1, and onActivityResult takes back the total net, the bin count and the new bin list.
 * Changing the scale through applyState refreshes the net unit, unit factor and max load, and
 * recalculates the net weight only when the factor changes. The bins, netUnit, unitFactor and
 * maxLoad fields carry this state between those calls.
 */
package com.ixrozo.norvano.fragments.newFruitReceival

import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import com.mikepenz.fastadapter.GenericItem
import app.forms.IconTextItem
import app.items.IconLabelItem
import app.model2.FieldModel
import app.model2.MandatoryFieldItem
import app.model2.PickListItem
import app.model2.SummaryWithIcon
import app.model2.VintageSummaryItem
import app.pager.ReceivalPagerAdapter
import app.scale.BinFieldGroup
import app.ui.tintImage
import com.ixrozo.norvano.App
import com.ixrozo.norvano.DialogHelper
import com.ixrozo.norvano.animateTint
import com.ixrozo.norvano.resString
import com.ixrozo.norvano.activity.AddBinsActivity
import com.ixrozo.norvano.activity.FruitReceivalView
import com.ixrozo.norvano.activity.NewFruitReceivalActivity
import com.ixrozo.norvano.fragments.Header
import com.ixrozo.norvano.fragments.common.BaseClassifyGroupFieldsFragment
import com.ixrozo.norvano.fragments.wineLoadUpFragments.IAttributeTypeEnum
import com.ixrozo.norvano.formatNumberWithRounding

class BinScaleFragment : BaseClassifyGroupFieldsFragment(), IScaleTypeListener {
    override fun applyState(item: FieldModel, setType: Boolean) {
        // Only the scale picker is handled here; every other field goes straight to the base
        // class.
        if (item.fieldUniqueName == AttributeType.Scale.attributeKey()) {
            // obtain default unit and calculate
            item.selectedValues.firstOrNull()?.apply {
                // A missing WeightUnit detail leaves the unit as an empty string.
                netUnit = getDetail(PickListItem.PickListInfoType.WeightUnit) ?: ""

                // calculate unit factor and sync to adapter and recalculate the net values
                val factor =
                    getDetail(PickListItem.PickListInfoType.UnitFactor)?.toDoubleOrNull() ?: 1.0
                // unitFactor starts as null, so the first selection always counts as a change.
                // After that, choosing a scale with the same factor skips the dialog and the
                // recalculation.
                if (unitFactor != factor) {
                    unitFactor = factor

                    // recalculate nett and rebind to view
                    recalculateNet(netUnit, factor)
                    // If the net value does not parse, the total and the bin count row are left
                    // unchanged.
                    netValue.toDoubleOrNull()?.apply {
                        updateNetTotal(this, totalBinCount)
                    }
                }
                // maxLoad falls back to 0.0 when the detail is missing or not numeric.
                maxLoad = getDetail(PickListItem.PickListInfoType.MaxLoad)?.toDoubleOrNull() ?: 0.0
            }
        }

        // The base class runs after the unit and factor are stored.
        super.applyState(item, setType)
    }

    /**
     * This is the adapter position of the Net row; recalculateNet treats -1 as meaning the row is
     * absent.
     */
    override val scaleTypeId: Int
        get() = indexOfAttributeType(AttributeType.Net)
    /**
     * The 15dp and 100dp paddings are converted to pixels; without resources, the raw numbers are
     * used as pixels.
     */
    override fun setupRecyclerView(view: View?, savedInstanceState: Bundle?) {
        super.setupRecyclerView(view, savedInstanceState)

        // set 15dp top and 100dp bottom padding
        recyclerView.setPadding(
            0,
            App.appContext.resources?.let {
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    15f,
                    it.displayMetrics
                ).toInt()
            } ?: 15,
            0,
            App.appContext.resources?.let {
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    100f,
                    it.displayMetrics
                ).toInt()
            } ?: 100
        )
    }

    /**
     * The net field is shown as a VintageSummaryItem only when it is non-empty, and an empty net
     * field adds no row at all.
     */
    override fun addFieldItem(item: FieldModel) {
        if (item == receival?.net) {
            if (receival?.net?.isEmpty == false)
                modelAdapter.add(VintageSummaryItem(item))
        } else
            super.addFieldItem(item)
    }

    /**
     * This is true only when the net value parses and is negative; for example, "-3" gives true,
     * while "abc" or "0" give false.
     */
    override val isScaleTypeEnabled: Boolean
        get() = netValue.toDoubleOrNull()?.let {
            it < 0
        } ?: false

    override fun onItemSelected(item: GenericItem, position: Int) {
        when (item) {
            is IconLabelItem -> {
                // unlock another layer
                if (mode == NewFruitReceivalActivity.ReceivalMode.New)
                    // The next pager layer opens only in New mode.
                    receivalHost?.setFilter(
                        ReceivalPagerAdapter.ReceivalPage.ScaleTypeInit
                    )
            }
            is MandatoryFieldItem -> {
                // navigate to another page
                if (canEdit) {
                    // Request code 1 must match the check in onActivityResult.
                    context?.apply {
                        startActivityForResult(
                            AddBinsActivity.createIntent(
                                context = this,
                                defaultBinUnit = netUnit,
                                scaleType = scaleTypeName,
                                unitFactor = unitFactor,
                                defaultTareUnit = receivalHost?.receival?.defaultTareUnit
                                    ?: "",
                                netMaxLoad = maxLoad,
                                bins = bins
                            ),
                            1
                        )
                    }
                } else {
                    (recyclerView.findViewHolderForLayoutPosition(position) as? MandatoryFieldItem.MandatoryFieldViewHolder)?.icon?.apply {

                        // animation shaking
                        val delta = (App.appContext.resources?.let {
                            TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP, 10f, it.displayMetrics
                            ).toInt()
                        } ?: 10).toFloat()
                        // The icon first jumps right by delta (10dp in pixels), then slides
                        // through the chained steps below.
                        translationX = delta
                        tintImage(2131034240)

                        // This last step fades the icon tint from the warning colour to the second
                        // colour over 100ms, after the icon is back at rest.
                        fun shakeSettle() {
                            animateTint(
                                2131034240,
                                2131034260,
                                100
                            )
                        }

                        fun shakeBack() {
                            animate().translationX(0f).setDuration(33).withEndAction(
                                ::shakeSettle
                            ).start()
                        }

                        fun shakeForward() {
                            animate().translationX(delta / 2).setDuration(66).withEndAction(
                                ::shakeBack
                            ).start()
                        }

                        // shake left, then right, then back to rest
                        animate().translationX(-delta).setDuration(100).withEndAction(
                            ::shakeForward
                        ).start()
                    }


                    // show user hint
                    showNetWarning()
                }
            }
            is IconTextItem -> {
                // refresh
                receivalHost?.refresh()
            }
            else -> {
                // not of interest
            }
        }
    }

    /**
     * This returns true only for the Net row's position.
     */
    override fun onItemClick(v: View, item: GenericItem, position: Int): Boolean =
        (indexOfAttributeType(AttributeType.Net) == position)

    /**
     * If the listener is not a FruitReceivalView, this is null, and receival, mode and anything
     * derived from them are null too.
     */
    private val receivalHost get() = listener as? FruitReceivalView

    private val receival get() = receivalHost?.receival

    private val mode get() = receivalHost?.picker

    /**
     * This is "0" when the Net field is missing or has no value.
     */
    val netValue get() = findFieldByAttribute(AttributeType.Net)?.stringValue ?: "0"

    /**
     * Bin counts that are not numbers count as 0; for example, "3", "x" and "2" sum to 5.
     */
    val totalBinCount get() = bins.map { it.numOfBinsField.stringValue?.toIntOrNull() ?: 0 }.sum()

    /**
     * The net summary goes in at position 2, after the two fixed rows from rebuildItems.
     */
    private fun addNetField() {

        // find net field
        val netField = findFieldByAttribute(AttributeType.Net) ?: return

        // add model to adapter
        addFieldModel(netField, 2, VintageSummaryItem(netField))
    }

    /**
     * The colour is picked by sign, and the bin count is written to whatever row sits at position
     * 1.
     */
    private fun updateNetTotal(gross: Double, binCount: Int) {
        // find net field
        val netField = findFieldByAttribute(AttributeType.Net) ?: return
        fun colorInt() = if (gross < 0) 2131034240 else 2131034186

        // update view
        netField.stringValue = formatNumberWithRounding(gross)
        netField.stringValueColor = colorInt()

        // update total items and rebind to list
        (modelAdapter.getAdapterItem(1) as? MandatoryFieldItem)?.endText =
            binCount.toString()
        // This refreshes positions 1 to 3, which covers the bin count row and the net row that
        // follow it.
        fastAdapter.notifyAdapterItemRangeChanged(1, 3)
    }

    private var warningShown = false
    private var maxLoad = 0.0
    /**
     * This is null until a UnitFactor detail has been read; while it is null, loadReceival skips
     * its initial total.
     */
    private var unitFactor: Double? = null
    private val bins = arrayListOf<BinFieldGroup>()
    /**
     * This is a read-only view of the same list, so it reflects the bins later replaced by
     * setBins.
     */
    val binGroups: List<BinFieldGroup> get() = bins
    /**
     * Reading this before loadReceival or applyState has assigned it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var netUnit: String
        private set
    val scaleTypeName get() = receival?.net?.fieldName
        ?: resString(2131952869)

    /**
     * The message dialog appears at most once per fragment instance.
     */
    private fun showNetWarning() {
        if (!warningShown)
            context?.apply {
                DialogHelper.createMessageDialog(
                    this,
                    resString(2131952569),
                    receival?.scale?.footNote ?: ""
                ).show()
            }
        warningShown = true
    }

    /**
     * The steps run in order: collect the group fields, reloadFields, build the list rows, then
     * set the initial total. If there is no receival, only the list rows are built.
     */
    fun loadReceival() {
        // fill in field
        receival?.let { receivalOperation ->
            groupFields.clear()

            // check to what unit we are coverting nett too
            netUnit = receivalOperation.defaultWeightUnit

            // bins field
            bins.addAll(receivalOperation.binFields)

            // assign attributes
            receivalOperation.weightFields.find {
                it.fieldUniqueName == AttributeType.Net.attributeKey()
            }?.apply {
                // add net group weight field and compute total field
                groupKeyRawText = "weight"
                // The Net field is grouped under "weight", and its value is reset to "0" before
                // the total is worked out.
                stringValue = "0"
            }?.also {
                groupFields.add(it)
            }

            (receivalOperation.scale).apply {
                // Here the factor and max load are read without recalculating, so a later
                // applyState compares its factor against this one.
                groupKeyRawText = fieldName
                selectedValues.firstOrNull()?.apply {
                    unitFactor = getDetail(PickListItem.PickListInfoType.UnitFactor)?.toDoubleOrNull()
                    maxLoad = getDetail(PickListItem.PickListInfoType.MaxLoad)?.toDoubleOrNull()
                        ?: 0.0
                }
            }.also {
                groupFields.add(it)
            }

            // add other field items
            groupFields.addAll(receivalOperation.fields)

            // add truck field
            receivalOperation.truckRego.also {
                groupFields.add(it)
            }

            // reload
            reloadFields()
        }

        // add summary item to bin group field
        rebuildItems()

        // set initial value
        unitFactor?.apply {
            // The initial total sums each bin's net, multiplied by the factor when the net and
            // gross units differ; for example, a net of 500 with factor 0.001 gives 0.5.
            updateNetTotal(
                bins.map { bin ->
                    (bin.netField.stringValue?.toDoubleOrNull() ?: 0.0).let {
                        if (bin.netField.unit != bin.grossField.unit)
                            it * this
                        else
                            it
                    }
                }.sum(),
                totalBinCount
            )
        }
    }

    /**
     * The rows at positions 0 and 1 are fixed, and updateNetTotal reads position 1 as the bin
     * count row.
     */
    private fun rebuildItems() {
        modelAdapter.add(
            0,
            IconLabelItem(
                SummaryWithIcon(
                    resString(2131952109),
                    resString(2131952111),
                    if (mode == NewFruitReceivalActivity.ReceivalMode.New) 2131165566 else null
                )
            )
        )
        // The bin count starts at "0" until updateNetTotal writes the real count.
        modelAdapter.add(
            1,
            MandatoryFieldItem(
                resString(2131951816),
                "0",
                canEdit = canEdit
            )
        )

        // add other field items
        addNetField()

        // add header
        if (receival?.canDelete == true) {
            // The divider and refresh row are added only when the receival can be deleted.
            addHeaderItems()
        }
    }

    private fun addHeaderItems() {

        // make an empty divider
        modelAdapter.add(Header(""))

        // Selecting this IconTextItem triggers receivalHost.refresh() in onItemSelected.
        modelAdapter.add(
            IconTextItem(
                resString(2131951880),
                2131165481
            ).withId(-2001)
        )
    }

    /**
     * The factor scales only the tare part of the sum. For example, a gross of 1000 with 2 bins at
     * 50 tare and factor 1 gives 900; with factor 0.001 it gives 999.9.
     */
    private fun recalculateNet(unitName: String, factor: Double) {

        context?.apply {
            DialogHelper.createMessageDialog(
                this,
                resString(2131952124),
                resString(2131952123)
            ).show()
        }

        // find net field
        val netField = findFieldByAttribute(AttributeType.Net) ?: return
        // The unit is stored before the value is rewritten.
        netField.unit = unitName

        // nett = gross - number of bins * tare per bin * unit factor
        netField.stringValue = bins.map {
            (it.grossField.stringValue?.toDoubleOrNull() ?: 0.0) -
                    (it.numOfBinsField.stringValue?.toIntOrNull() ?: 0) *
                    (it.tarePerBinField.stringValue?.toDoubleOrNull() ?: 0.0) * factor
        }.sum().let { formatNumberWithRounding(it) }

        // update view `Net` field
        indexOfAttributeType(AttributeType.Net).apply {
            // The notification is skipped when the Net row is not in the adapter.
            if (this != -1) {
                fastAdapter.notifyAdapterItemChanged(this)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only request 1 with result code 100 is handled here; every other result goes to the base
        // class.
        if (resultCode == 100 && data != null && requestCode == 1) {
            val newBins = data.getParcelableArrayListExtra<BinFieldGroup>("NEW_BINS")

            // process and update fields
            updateNetTotal(
                data.getDoubleExtra("TOTAL_NET", 0.0),
                data.getIntExtra("NUM_OF_BINS", 0)
            )

            // update fields
            newBins?.apply {
                // The total is always updated, but the bins are replaced only when the NEW_BINS
                // extra is present.
                setBins(this)
            }
            return
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * The list is cleared and refilled in place, so binGroups keeps pointing at the current
     * contents.
     */
    private fun setBins(list: ArrayList<BinFieldGroup>) {
        bins.clear()
        bins.addAll(list)
    }

    /**
     * This is worked out once, on first use; if the Scale field cannot be found then, editing
     * stays off for the fragment's life.
     */
    private val canEdit by lazy {
        findFieldByAttribute(AttributeType.Scale)?.canEdit ?: false
    }

    /**
     * Each constant maps to the field key used to find it, and getAttributeName returns that same
     * key.
     */
    enum class AttributeType : IAttributeTypeEnum {
        Net {
            override fun getAttributeName(): String = attributeKey()
        },
        Scale {
            override fun getAttributeName(): String = attributeKey()
        };

        fun attributeKey() = when(this) {
            Net -> "nett"
            Scale -> "scales:WeighStation"
        }
    }

    companion object {
        /**
         * This builds a fresh fragment with no arguments; its state comes from loadReceival.
         */
        fun createFragment() = BinScaleFragment()
    }
}
