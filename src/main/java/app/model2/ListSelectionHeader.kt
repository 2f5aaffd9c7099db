/*
 * Defines a FastAdapter header row for a selectable group, showing a title, a "selected of total"
 * line, an optional type icon and a check box. bindView casts the holder and hands it to
 * bindHeader, which fills in the texts, icon and check state, converts topPadding from dp to
 * pixels, and resets two start margins through a ConstraintSet. In Item mode the counts drive both
 * the subtitle and the check box; in Amount mode the amounts do. equals and hashCode compare every
 * constructor value.
 */
package app.model2

import android.util.TypedValue
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.items.AbstractItem
import app.ui.binding.CheckableItemBinding
import com.ixrozo.norvano.App
import com.ixrozo.norvano.AutoSizeTextView
import com.ixrozo.norvano.R
import com.ixrozo.norvano.ResourceUtils
import com.ixrozo.norvano.setGoneWhen
import com.ixrozo.norvano.getLocalizedString
import com.ixrozo.norvano.formatNumberWithRounding

/**
 * selectedItems and selectedAmount are var, so they can change after construction, and equals and
 * hashCode read their current values.
 */
class ListSelectionHeader(val key:String, private val title:String, val totalItems:Int, var selectedItems:Int, val currentAmount:Double, var selectedAmount:Double, private val precision:Int, val mode:SelectionMode, private val itemTypeIcon:Int?, private val topPadding:Int) : AbstractItem<RecyclerView.ViewHolder>() {


   fun bindHeader(holder:ListSelectionHeaderViewHolder, payloads:MutableList<Any>) {
       super.bindView(holder, payloads)
       val context = holder.itemView.context

       holder.vesselTitle.text = title
       // The header always shows at least two decimal places: precision 3 stays 3, while precision
       // 0 or 1 becomes 2.
       val digits = precision.coerceAtLeast(2)
       // Item mode shows counts, such as 2 of 5; Amount mode shows the selected and current
       // amounts, both rounded to the chosen number of digits.
       val subTitle = if(mode == SelectionMode.Item) getLocalizedString(R.string.selected_of_total, selectedItems.toString(), totalItems.toString()) else getLocalizedString(R.string.selected_of_total, formatNumberWithRounding(selectedAmount, digits), formatNumberWithRounding(currentAmount, digits))

       holder.totalSelected.text = subTitle


       val icon = if(itemTypeIcon != null) context.getDrawable(itemTypeIcon) else null
       // With no itemTypeIcon the icon view is hidden and given a null drawable.
       holder.icon.setGoneWhen(icon == null)

       holder.icon.setImageDrawable(icon)

       // determine the value for the checkBox
       val checkBoxValue = if(mode == SelectionMode.Item) selectedItems == totalItems else currentAmount == selectedAmount

       holder.checkBox.isChecked = checkBoxValue

       run {
           // topPadding is treated as dp and converted to whole pixels, with the fraction
           // truncated; for example, 8 at density 2.0 gives 16 px. If resources are null, the raw
           // number is used as pixels.
           var padding = topPadding
           padding =
               App.appContext.resources?.let {
               TypedValue.applyDimension(
                   TypedValue.COMPLEX_UNIT_DIP,
                   topPadding.toFloat(),
                   it.displayMetrics
               ).toInt()
           } ?: topPadding
           holder.itemView.setPadding(
               holder.itemView.paddingLeft,
               padding,
               holder.itemView.paddingRight,
               holder.itemView.paddingBottom
           )
       }

       // The constraints are cloned from the current root, changed, and applied back, so only the
       // two start margins differ from the layout.
       val c = ConstraintSet()
       c.clone(holder.binding.root)

       // This is 16dp in pixels, or 16 raw pixels when resources are unavailable; the title margin
       // below follows the same rule.
       val iconMargin = App.appContext.resources?.let {
           TypedValue.applyDimension(
               TypedValue.COMPLEX_UNIT_DIP,
               16f,
               it.displayMetrics
           ).toInt()}?:16

       c.setMargin(holder.icon.id, ConstraintSet.START, iconMargin)
       val textMargin = App.appContext.resources?.let {
           TypedValue.applyDimension(
               TypedValue.COMPLEX_UNIT_DIP,
               16f,
               it.displayMetrics
           ).toInt()
       }?:16

       c.setMargin(holder.vesselTitle.id,
           ConstraintSet.START, textMargin)

       c.applyTo(holder.binding.root)


    }

    /**
     * Wraps the inflated row view in its binding so that bindHeader can reach the child views.
     */
    override fun getViewHolder(v: View): ListSelectionHeaderViewHolder {
        return ListSelectionHeaderViewHolder(CheckableItemBinding.bind(v))
    }

    override fun bindView(holder: RecyclerView.ViewHolder, payloads: List<Any>) {
        // The cast assumes the holder came from getViewHolder; any other holder type throws
        // ClassCastException.
        bindHeader(holder as ListSelectionHeaderViewHolder, payloads.toMutableList())
    }



    /**
     * All headers report this same fixed view type, which sets them apart from other item types in
     * the adapter.
     */
    override val type: Int get()  =2131297127

    override val layoutRes: Int get() = R.layout.listheaderitem


    /**
     * The names cross over: the header title goes into the checkableSubtitle view and the
     * selected-of-total line into the checkableTitle view.
     */
    class ListSelectionHeaderViewHolder(val binding: CheckableItemBinding): RecyclerView.ViewHolder(binding.root) {
        val icon: ImageView = binding.checkableIcon
        val vesselTitle: AutoSizeTextView = binding.checkableSubtitle
        val totalSelected: TextView = binding.checkableTitle
        val checkBox: CheckBox = binding.checkBox
        private val checkBoxAlias: CheckBox = binding.checkBox
    }

    /**
     * Amount or Item decides which pair of values drives the subtitle and the check box.
     */
    enum class SelectionMode {
        Amount, Item;
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ListSelectionHeader) return false

        if (key != other.key) return false
        if (title != other.title) return false
        if (totalItems != other.totalItems) return false
        if (selectedItems != other.selectedItems) return false
        // compareTo treats NaN as equal to NaN and 0.0 as different from -0.0, which matches
        // Double.hashCode in hashCode.
        if (currentAmount.compareTo(other.currentAmount) != 0) return false
        if (selectedAmount.compareTo(other.selectedAmount) != 0) return false
        if (precision != other.precision) return false
        if (mode != other.mode) return false
        if (itemTypeIcon != other.itemTypeIcon) return false
        if (topPadding != other.topPadding) return false

        return true
    }

    override fun hashCode(): Int {
        // Uses the same fields as equals with the usual 31 multiplier, so changing selectedItems
        // or selectedAmount changes the hash.
        var result = key.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + totalItems
        result = 31 * result + selectedItems
        result = 31 * result + currentAmount.hashCode()
        result = 31 * result + selectedAmount.hashCode()
        result = 31 * result + precision
        result = 31 * result + mode.hashCode()
        result = 31 * result + (itemTypeIcon ?: 0) // Handling nullable itemTypeIcon
        result = 31 * result + topPadding
        return result
    }

    override fun toString(): String {
        return "ListSelectionHeader(key=$key, title=$title, totalItems=$totalItems, selectedItems=$selectedItems, currentAmount=$currentAmount, selectedAmount=$selectedAmount, precision=$precision, mode=$mode, itemTypeIcon=$itemTypeIcon, topPadding=$topPadding)"
    }


}
