/*
 * Shows and edits the truck weighbridge readings of a fruit receival: the gross, tare, net and
 * scale fields, taken from the receival operation held by the host activity. reloadFields2
 * rebuilds the grouped field list, then puts a scale summary row at the top. applyState reacts to
 * edits of gross, tare or scale. It rounds the value, recomputes net as gross minus tare in the
 * row after tare, and colours gross against the scale's maximum load. maxLoad is shared state,
 * written by reloadFields2 and by a scale selection, and read whenever gross is coloured. Gross
 * and tare rows are drawn as big icon cells whose icons slide in, staggered by position.
 */
package com.ixrozo.norvano.fragments.newFruitReceival

import com.mikepenz.fastadapter.GenericItem
import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.items.ModelAbstractItem
import com.ixrozo.norvano.App
import com.ixrozo.norvano.DialogHelper
import com.ixrozo.norvano.R
import com.ixrozo.norvano.getDrawableWithTint
import com.ixrozo.norvano.getLocalizedString
import com.ixrozo.norvano.getTintedDrawable
import com.ixrozo.norvano.activity.FruitReceivalView
import com.ixrozo.norvano.activity.NewFruitReceivalActivity
import com.ixrozo.norvano.fragments.Header
import com.ixrozo.norvano.fragments.common.BaseClassifyGroupFieldsFragment
import com.ixrozo.norvano.fragments.wineLoadUpFragments.IAttributeTypeEnum
import app.res.DrawableResolver
import app.form.ModeFormItem
import app.forms.IconTextItem
import app.items.IconLabelItem
import app.model2.BigIconCellItem
import app.model2.BigIconViewHolder
import app.model2.FieldModel
import app.model2.Operation2
import app.model2.PickListItem
import app.model2.SummaryWithIcon
import com.ixrozo.norvano.fragments.newFruitReceival.WeightValueField
import app.pager.ReceivalPagerAdapter
import kotlin.math.max
import com.ixrozo.norvano.ResourceUtils
import com.ixrozo.norvano.formatNumberWithRounding

/**
 * Also serves as the IScaleTypeListener, exposing the net row index and whether the net weight is
 * negative.
 */
class TruckScaleFragment : BaseClassifyGroupFieldsFragment(), IScaleTypeListener {
    companion object {
        fun newInstance(): TruckScaleFragment {
            return TruckScaleFragment()
        }
    }

    /**
     * Gross and tare get BigIconCellItem rows, which bindViewHolder decorates. Net gets a
     * WeightValueField only when it is not empty. Matching uses identity (===), so only the exact
     * field objects of the current receival match, and every other field takes the base path.
     */
    override fun addFieldItem(item: FieldModel) {
        when {
            item === receival?.gross || item === receival?.tare -> {
                modelAdapter.add(BigIconCellItem(item))
            }

            item === receival?.net -> {
                if (receival?.net?.isEmpty == false) {
                    modelAdapter.add(WeightValueField(item))
                }
            }

            else -> {
                super.addFieldItem(item)
            }

        }
    }

    /**
     * Appended at the end of the list: a header with an empty title, then the capture row with
     * fixed id -2001. Tapping that row makes onItemSelected ask the host to refresh.
     */
    private fun addScaleFields() {
        getModelAdapter().add(Header(""))
        getModelAdapter().add(
            IconTextItem(ResourceUtils.getString(R.string.capture_scale_data), R.drawable.ic_barcode_scanner_grey).withId(
                -2001
            )
        )
    }

    /**
     * The summary row is inserted at index 0, above the group rows already added. It shows the add
     * icon only in New mode. The capture rows follow only when receival.canDelete is true.
     */
    private fun insertScaleEntry() {
        val scaleField = SummaryWithIcon(
            ResourceUtils.getString(R.string.scale),
            ResourceUtils.getString(R.string.scale_placeholder),
            if (getReceivalMode() == NewFruitReceivalActivity.ReceivalMode.New) R.drawable.ic_add_circle else null
        )

        val fieldItem = IconLabelItem(scaleField)
        modelAdapter.add(0, fieldItem)

        if (receival?.canDelete == true) {
            addScaleFields()
        }
    }

    /**
     * Comes from the MaxLoad detail of the selected scale. It stays null when no scale is picked
     * or the detail is not numeric, and then gross is not coloured.
     */
    private var maxLoad: Double? = null
    /**
     * Together with tareAlertShown, this limits the read-only weight dialog to at most once for
     * each field per fragment instance.
     */
    private var grossAlertShown = false
    private var tareAlertShown = false
    /**
     * Adapter positions whose icons have already played the slide-in animation.
     */
    private val animatedPositions = mutableSetOf<Int>()

    /**
     * Group order is gross, tare, net, scale, truck rego, then the remaining fields. The three
     * weights share the group key "weight", and scale uses its own fieldName as its key.
     */
    fun reloadFields2() {

        receival?.let {
            // Clearing first keeps repeated reloads from adding the same fields twice.
            super.groupFields.clear()
            super.groupFields.add(it.gross.apply { groupKeyRawText ="weight" })
            super.groupFields.add(it.tare.apply { groupKeyRawText ="weight" })

            it.net.groupKeyRawText = "weight"
            // For example, net "-12.5" turns red and "40" turns green_d. Text that does not parse
            // leaves the colour unchanged.
            val netValue = it.net.stringValue.toDoubleOrNull()

            if (netValue != null) it.net.stringValueColor =
                if (netValue < 0.0) R.color.red else R.color.green_d

            super.groupFields.add(it.net)

            val scale = it.scale.apply { groupKeyRawText = fieldName }
            val pickListItem = scale.selectedValues
                .firstOrNull() as? PickListItem
            maxLoad = pickListItem?.getDetail(PickListItem.PickListInfoType.MaxLoad)?.toDoubleOrNull()

            super.groupFields.add(scale)

            super.groupFields.add(it.truckRego)
            super.groupFields.addAll(it.fields)
            // Runs only after groupFields is fully filled.
            this.reloadFields()

        }

        // Runs even when receival is null, so the summary row is always inserted.
        insertScaleEntry()

        // For example, maxLoad 30000 and gross "31000" give red_d.
        maxLoad?.let {maxLoad_->
            this.getGrossValue().toDoubleOrNull()?.let {
                this.updateGrossColor(it,maxLoad_)
            }
        }
    }

    /**
     * The net row's adapter index. The code treats -1 as absent.
     */
    override val scaleTypeId: Int
        get() = indexOfAttributeType(AttributeType.Net)

    /**
     * Gross, tare and scale are handled before the base applyState, so the base class sees the
     * already rounded values.
     */
    override fun applyState(
        field: FieldModel,
        force: Boolean
    ) {
        when (field.fieldUniqueName) {
            AttributeType.Gross.key -> {
                // An empty gross is skipped entirely. A non-numeric gross is also left as typed,
                // because the rounded value comes out null.
                if(!field.isEmpty) {
                    val value = field.stringValue
                    val valueDouble = value.toDoubleOrNull()
                    // Despite its name, this holds the rounded gross text.
                    val netValue = valueDouble?.let { formatNumberWithRounding(it) }

                    val newGross = netValue

                    if (newGross != null) {
                        field.stringValue = newGross

                        // The net row is first re-added after tare, then filled in. For example,
                        // gross 1200 and tare 200 give net "1000" in black, while tare 1500 gives
                        // -300 in red.
                        this.refreshNetField()
                        this.updateNetFromGross(newGross.toDoubleOrNull() ?: 0.0)

                        maxLoad?.let { maxLoad_ ->
                            newGross.toDoubleOrNull()?.let { gross_ -> this.updateGrossColor(gross_, maxLoad_) }
                        }
                    }
                }
            }
            AttributeType.Tare.key -> {
                val value = field.stringValue
                val valueDouble = value.toDoubleOrNull()
                // An empty or non-numeric tare is stored as "0", so net then equals gross.
                val tareValue = valueDouble?.let { formatNumberWithRounding(it) } ?: "0"

                field.stringValue = tareValue

                this.refreshNetField()

                tareValue.toDoubleOrNull()?.let {tare_ ->
                    this.updateNetFromTare(tare_)
                }
            }
            // If the first selected value is not a PickListItem, nothing changes and the previous
            // maxLoad is kept.
            AttributeType.Scale.key -> {
                val pickListItem = field.selectedValues
                    .firstOrNull() as? PickListItem

                pickListItem?.let { item ->
                    this.applyWeightUnit(item.getDetail(PickListItem.PickListInfoType.WeightUnit) ?: "")

                    // Update maxLoad and gross color if gross value exists
                    maxLoad = item.getDetail(PickListItem.PickListInfoType.MaxLoad)?.toDoubleOrNull()
                    maxLoad?.let { maxLoad_ ->
                        getGrossValue().toDoubleOrNull()?.let { gross_ ->
                            this.updateGrossColor(gross_, maxLoad_)
                        }
                    }
                }

            }
        }

        // Called for every field, whether or not it matched a case above.
        super.applyState(field, force)
    }

    fun getUnitLabel(): String {
        return receival?.net?.fieldName ?: ResourceUtils.getString(R.string.auto_unit)
    }

    /**
     * Returns the net field's unit, or an empty string when no net field is found.
     */
    fun getNetFieldName(): String {
        val field = findFieldByAttribute(AttributeType.Net)

        return field?.unit ?: ""
    }

    fun getScaleField(): FieldModel? {
        return this.receival?.scale
    }

    private fun getGrossValue(): String {
        val field = findFieldByAttribute(AttributeType.Gross)

        return field?.stringValue ?: ""
    }

    private fun getTareValue(): String {
        val field = findFieldByAttribute(AttributeType.Tare)

        return field?.stringValue ?: ""
    }

    /**
     * Returns the rounded net text, or "0" when the field is missing or not numeric.
     */
    fun getNetValueText(): String {
        val field = findFieldByAttribute(AttributeType.Net)

        return field?.stringValue?.toDoubleOrNull()?.let { formatNumberWithRounding(it) } ?: "0"
    }


    /**
     * Each key matches a field's fieldUniqueName, and getAttributeName returns that key for every
     * constant. Net's key is "nett".
     */
    enum class AttributeType : IAttributeTypeEnum {
        Gross {
            override fun getAttributeName(): String
                = this.key
        },
        Tare {
            override fun getAttributeName(): String
                = this.key
        },
        Net {
            override fun getAttributeName(): String
                = this.key
        },
        Scale {
            override fun getAttributeName(): String
                = this.key
        };

        val key
            get() = when (this) {
                Gross -> "gross"
                Tare -> "tare"
                Net -> "nett"
                Scale -> "scales:WeighStation"
            }
    }

    /**
     * Returns null when the listener is not a FruitReceivalView. Receival and mode are then null,
     * and most actions do nothing.
     */
    private fun getHostActivity3(): FruitReceivalView? {
        return this.listener as? FruitReceivalView
    }

    /**
     * Read from the host on every access rather than cached.
     */
    private val receival: Operation2?
        get() = getHostActivity3()?.receival

    private fun getReceivalMode(): NewFruitReceivalActivity.ReceivalMode? {
        return getHostActivity3()?.picker
    }

    /**
     * Shows the scale's footNote, only while a context is attached.
     */
    private fun showWeightDialog() {
        context?.let {
            DialogHelper.createDialog(
                it, ResourceUtils.getString(R.string.weight),
                this.receival?.scale?.footNote ?: ""
            ).show()
        }
    }

    private fun getNetPosition(): Int {
        return indexOfAttributeType(AttributeType.Net)
    }

    /**
     * Tare defaults to 0 when blank or not numeric. The result is written into the model of the
     * row at the net position and shown black, or red when negative. If the net row is absent,
     * nothing happens.
     */
    private fun updateNetFromGross(gross: Double) {
        if (getNetPosition() == -1) return

        val tareValue = getTareValue().toDoubleOrNull() ?: 0.0

        val net = gross - tareValue

        val color = if (net < 0.0) R.color.red else R.color.black

        val item = getModelAdapter().getAdapterItem(getNetPosition()) as? ModeFormItem
        val field = item?.model

        field?.apply {
            stringValue = formatNumberWithRounding(net)
            stringValueColor = color
        }

        getFastAdapter().notifyItemChanged(getNetPosition())
    }

    /**
     * Mirrors updateNetFromGross, with gross defaulting to 0.
     */
    private fun updateNetFromTare(tare: Double) {
        if (getNetPosition() == -1) return

        val grossValue = getGrossValue().toDoubleOrNull() ?: 0.0

        val net = grossValue - tare

        val color = if (net < 0.0) R.color.red else R.color.black

        val item = getModelAdapter().getAdapterItem(getNetPosition()) as? ModeFormItem
        val field = item?.model

        field?.apply {
            stringValue = formatNumberWithRounding(net)
            stringValueColor = color
        }

        getFastAdapter().notifyItemChanged(getNetPosition())
    }

    /**
     * The comparison is strict, so a gross equal to maxLoad (30000 and 30000) stays green_d. The
     * row is redrawn only when gross is in the adapter.
     */
    private fun updateGrossColor(
        newGross: Double,
        maxLoad: Double
    ) {
        val pos = indexOfAttributeType(AttributeType.Gross)
        val color = if (newGross > maxLoad) R.color.red_d else R.color.green_d

        if (pos != -1) {
            val item = getModelAdapter().getAdapterItem(pos) as? ModeFormItem
            val field = item?.model
            field?.stringValueColor = color

            getFastAdapter().notifyItemChanged(pos)
        }
    }

    /**
     * Places a WeightValueField for net directly after the tare row. It is skipped when the net
     * field is not found or tare has no row.
     */
    private fun refreshNetField() {
        val netField = this.findFieldByAttribute(AttributeType.Net) ?: return

        var tarePos = indexOfAttributeType(AttributeType.Tare)

        if (tarePos != -1) {
            addFieldModel(netField, tarePos + 1, WeightValueField(netField))
        }
    }

    /**
     * Only the first weight field's unit is compared. On a change, a dialog is shown, every weight
     * field takes the new unit, and the four rows starting at index 1 are redrawn.
     */
    private fun applyWeightUnit(unit: String) {
        val weightFields = receival?.weightFields ?: return

        if (weightFields.getOrNull(0)?.unit != unit) {
            context?.let {
                DialogHelper.createDialog(
                    it, ResourceUtils.getString(R.string.weight_format),
                    ResourceUtils.getString(R.string.auto_scale_unit)
                ).show()
            }

            weightFields.forEach {
                it.unit = unit
            }

            getFastAdapter().notifyItemRangeChanged(1, 4)
        }
    }

    /**
     * Top padding is 15dp and bottom padding 100dp, converted to pixels. When resources are
     * unavailable, the raw values 15 and 100 are used as pixels.
     */
    override fun setupRecyclerView(view: View?, savedInstanceState: Bundle?) {
        super.setupRecyclerView(view, savedInstanceState)
        getRecyclerView().setPadding(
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
            } ?: 100,
        )
    }

    /**
     * Acts only on BigIconViewHolder. Gross gets three layers (prompt base, a custom base tinted
     * with the fruit colour, and a white gross icon), and tare gets only its base.
     */
    override fun bindViewHolder(
        viewHolder: RecyclerView.ViewHolder,
        position: Int,
        payloads: List<Any>
    ) {
        super.bindViewHolder(viewHolder, position, payloads)
        if (viewHolder is BigIconViewHolder) {
            val item = this.getFastAdapter().getItem(position)
            val value = item.let { (it as? ModelAbstractItem<*, *>)?.model } ?: return

            when {
                value === receival?.gross -> {
                    viewHolder.setLayeredIcon(
                        DrawableResolver.getDrawable(viewHolder.itemView.context, R.drawable.ic_base_prompt),
                        R.drawable.ic_base_custom.getDrawableWithTint(
                            Color.parseColor(receival?.fruitColor)
                        ),
                        R.drawable.ic_gross_weights.getTintedDrawable(
                            R.color.white
                        ))
                }
                value === receival?.tare -> {
                    viewHolder.setLayeredIcon(
                        DrawableResolver.getDrawable(
                            viewHolder.itemView.context,
                            R.drawable.ic_base_tare
                        ),
                        null,
                        null)
                }
            }

            // Animate the icons in once per position, staggered by position
            if (!animatedPositions.contains(position)) {
                // The delay is position × 250 + 179 ms, so position 2 waits 679 ms.
                viewHolder.itemView.postDelayed(
                    Runnable {
                        viewHolder.slideIcons(true, true)
                    },
                    max(0L, position * 250L + 179L)
                )


                animatedPositions.add(position)
            } else {
                // A position already animated is rebound with false as the second slideIcons
                // argument, posted to run after the current pass.
                viewHolder.itemView.post {
                    viewHolder.slideIcons(true, false)
                }
            }
        }
    }

    /**
     * True only when the net text parses to a negative number. For example, "-5" gives true, while
     * "0" or unparseable text gives false.
     */
    override val isScaleTypeEnabled: Boolean get() {
        return (getNetValueText().toDoubleOrNull() ?: 0.0) < 0.0
    }

    /**
     * A read-only gross or tare shows the weight dialog on its first tap only. The base handler is
     * always called afterwards.
     */
    override fun onFieldSelected(
        field: FieldModel,
        position: Int
    ) {

        if (!field.canEdit) {
            when (field.fieldUniqueName) {
                AttributeType.Gross.key -> {
                    if (!grossAlertShown) {
                        showWeightDialog()
                        grossAlertShown = true
                    }
                }
                AttributeType.Tare.key -> {
                    if (!tareAlertShown) {
                        this.showWeightDialog()
                        tareAlertShown = true
                    }
                }
            }
        }

        super.onFieldSelected(field, position)
    }

    /**
     * The summary row opens the ScaleTypeInit page only in New mode, and the capture row refreshes
     * the host. Other items are ignored.
     */
    override fun onItemSelected(
        item: GenericItem,
        position: Int
    ) {
        when (item) {
            is IconLabelItem -> {
                if (getReceivalMode() == NewFruitReceivalActivity.ReceivalMode.New) {
                    getHostActivity3()?.setFilter(
                        ReceivalPagerAdapter.ReceivalPage.ScaleTypeInit
                    )
                }
            }

            is IconTextItem -> {
                this.getHostActivity3()?.refresh()
            }
        }
    }

    /**
     * Returns true only when the clicked position is the net row's index.
     */
    override fun onItemClick(
        v: View,
        item: GenericItem,
        position: Int
    ): Boolean {
        return indexOfAttributeType(AttributeType.Net) == position
    }

}
