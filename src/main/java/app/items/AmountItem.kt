/*
 * Presents one Distribution as a selectable list row showing the on-hand limit with its unit, the
 * chosen amount, the lot and the storage location. The item can be saved to and restored from a
 * Parcel. The selection flag and the chosen amount are read from and written straight into the
 * model, so each bind of the view holder reflects the model's current state. writeToParcel and
 * CREATOR must use the same field order: the model, then selectable as an int, code, unit,
 * decimalPlaces, limit and inputTitle.
 */
package app.items

import com.mikepenz.fastadapter.FastAdapter
import android.os.Parcel
import android.os.Parcelable
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView
import app.distribution.Distribution
import app.model2.GroupableItem
import app.ui.binding.ItemSelectionBinding
import app.ui.setTextViewColorRes
import com.mikepenz.fastadapter.items.ModelAbstractItem
import com.ixrozo.norvano.R
import com.ixrozo.norvano.formatNumberWithRounding
import kotlinx.parcelize.parcelableCreator
import com.ixrozo.norvano.fragments.common.IItemAmount
import com.ixrozo.norvano.setGoneWhen
import java.util.Locale
import theme.ColorResolver
import com.ixrozo.norvano.getLocalizedString
import com.ixrozo.norvano.withLeadingSpace

// ============================================================================
// ITEMS
// ============================================================================
class AmountItem(
    override var model: Distribution,
    private val selectable: Boolean,
    private val code: String = model.id.toString(),
    private val unit:String,
    private val decimalPlaces: Int,
    private val limit: Double = model.quantity.onHand,
    private val inputTitle: String = getLocalizedString(R.string.select_amount)

) : ModelAbstractItem<Distribution, RecyclerView.ViewHolder>(model), Parcelable, GroupableItem, IItemAmount {

    override val type: Int get() = R.id.itemlayout
    override val label: String get() = inputTitle
    override val layoutRes: Int get() = R.layout.item_selection
    /**
     * Rows are grouped by building id, while the title shown for a group is the building name, so
     * two buildings that share a name but differ in id still form separate groups.
     */
    override fun groupTitle(): String = model.building.name
    /**
     * decimalPlaces is exposed as count and passed to formatNumberWithRounding as the number of decimals.
     */
    override val count: Int get() = decimalPlaces
    override val displayName: String get() = code
    override fun groupKey(): String = model.building.id.toString()
    override val unitName: String get() = unit
    /**
     * The item is itself Parcelable, so it is returned as is.
     */
    override fun toParcelable(): AmountItem = this

    /**
     * Seeded from the model's selection flag at construction and updated by the isEditable setter,
     * while the getters read the model directly.
     */
    private var checked: Boolean = model.isItemSelected
    private var pendingValue: Double? = null

    // Selected amount, mirrored into the model
    override var amount: Double?
        get() = model.selectedAmount
        set(value) {
            // The getter reads model.selectedAmount, so the value written here is what the next
            // bind shows, and null makes the row show the no-input text.
            pendingValue = value
            model.selectedAmount = value
        }

    /**
     * This is the total shown in the row, which defaults to model.quantity.onHand; it is not the
     * selected amount.
     */
    override val amountValue: Double get() = limit

    /**
     * Reads and writes the model's isItemSelected flag, which drives the checkbox, the text colors
     * and the background in bindView.
     */
    override var isEditable: Boolean
        get() = model.isItemSelected
        set(value) {
            checked = value
            model.isItemSelected = value
        }

    override fun describeContents(): Int = 0

    /**
     * The Boolean is written as 1 or 0 because createFromParcel reads it back as readInt() != 0.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.apply {
            model.writeToParcel(this, flags)
            writeInt(if (selectable) 1 else 0)
            writeString(code)
            writeString(unit)
            writeInt(decimalPlaces)
            writeDouble(limit)
            writeString(inputTitle)
        }
    }

    /**
     * selectable reaches the holder as enabled; when it is false, the lot group is hidden.
     */
    override fun getViewHolder(v: View): RecyclerView.ViewHolder {
        return AmountViewHolder(selectable, ItemSelectionBinding.bind(v))
    }

    class AmountViewHolder(private val enabled: Boolean, binding: ItemSelectionBinding) :
        FastAdapter.ViewHolder<AmountItem>(binding.root) {

        val checkBox: CheckBox = binding.checkBox
        private val totalNumber: TextView = binding.valueText
        private val lotLabel: TextView = binding.statusText
        private val locationLabel: TextView = binding.footerText
        private val lotValue: TextView = binding.subtitleText
        private val locationValue: TextView = binding.hintText
        private val lotGroup: Group = binding.detailGroup
        val container: ConstraintLayout = binding.container
        val selectedAmount: TextView = binding.titleText


        override fun bindView(item: AmountItem, payloads: List<Any>) {
            val distribution = (item.model)
            // Green when selected and sapphire otherwise; the same color is applied to both the
            // total and the selected amount.
            val colorRes = if (distribution.isItemSelected) R.color.green else R.color.sapphire
            lotValue.text = (distribution.lot?.name)
            lotLabel.text = getLocalizedString(R.string.lot_format, getLocalizedString(R.string.lots))
            lotGroup.setGoneWhen(!enabled)
            val bay = distribution.bay
            // For example, a non-empty bay goes through area_bay_format together with the storage
            // area name, while a null or empty bay shows the area name alone.
            val areaBayText = if (!bay.isNullOrEmpty()) {
                getLocalizedString(R.string.area_bay_format, distribution.storageArea.name, bay)
            } else {
                distribution.storageArea.name
            }
            locationValue.text = (areaBayText)
            locationLabel.text = getLocalizedString(R.string.location_format, getLocalizedString(R.string.location_amount))
            val formattedTotal = formatNumberWithRounding(item.amountValue, maxDecimals = item.count)
            val totalUnit = getLocalizedString(R.string.value_unit, formattedTotal, item.unitName).withLeadingSpace()
            totalNumber.text = (totalUnit)
            totalNumber.setTextViewColorRes(colorRes)

            val initialAmount: Double? = item.amount
            var selectedAmountText = item.amount?.let { formatNumberWithRounding(it, item.count) }
            // The placeholder replaces the amount when none is set or when it formats to the same
            // text as the limit. For example, with a limit of 12.5, an amount of 12.5 and one
            // decimal, both format as "12.5", so the uppercase no-input text is shown. The
            // comparison is on formatted strings, so an amount that only rounds to the limit also
            // counts as equal.
            if (initialAmount == null || selectedAmountText == formattedTotal) {
                selectedAmountText = getLocalizedString(R.string.no_input).uppercase(Locale.getDefault())
            }

            this.selectedAmount.text = (selectedAmountText)
            this.selectedAmount.setTextViewColorRes(colorRes)
            // Only the start drawable is tinted red, and the safe call skips the tint when that
            // slot holds no drawable.
            this.selectedAmount.compoundDrawablesRelative.getOrNull(0)?.setTint(ColorResolver.resolve(R.color.red))
            checkBox.isChecked = (distribution.isItemSelected)
            // blue_700 background for a selected row and card otherwise; it is set on every bind,
            // so a recycled view does not keep the old color.
            val bg = if (distribution.isItemSelected) R.color.blue_700 else R.color.card
            itemView.setBackgroundColor(ColorResolver.resolve(bg))
        }

        override fun unbindView(item: AmountItem) = Unit

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AmountItem> = object : Parcelable.Creator<AmountItem> {
            // Fields are read in the same order writeToParcel writes them. The non-null assertions
            // on the strings hold because the written fields are non-nullable Strings.
            override fun createFromParcel(source: android.os.Parcel): AmountItem = AmountItem(
                model = parcelableCreator<Distribution>().createFromParcel(source),
                selectable = source.readInt() != 0,
                code = source.readString()!!,
                unit = source.readString()!!,
                decimalPlaces = source.readInt(),
                limit = source.readDouble(),
                inputTitle = source.readString()!!,
            )

            override fun newArray(size: Int): Array<AmountItem?> = arrayOfNulls(size)
        }
    }
}
