/*
 * Shows a group header in a vessel selection list, reusing the checkable_item layout with its icon
 * and row content hidden; the model's position is read as the selected count and maxCount as the
 * total.
 */
package app.items

import android.view.View
import app.model2.FormFieldItem
import app.ui.binding.CheckableItemBinding
import com.ixrozo.norvano.R
import com.ixrozo.norvano.fragments.IFieldsFormModelItem
import com.ixrozo.norvano.getLocalizedString
import com.ixrozo.norvano.setGoneWhen
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.items.ModelAbstractItem

/**
 * Header row of a vessel selection list: the group's title and how many of its vessels are
 * selected. With a checkbox, it is ticked once every vessel is selected.
 */
class TankSelectionItem(model: FormFieldItem, private val hasCheckBox: Boolean = false) :
    ModelAbstractItem<FormFieldItem, TankSelectionItem.ViewHolder>(model), IFieldsFormModelItem {

    override val type: Int get() = R.layout.checkable_item

    override val layoutRes: Int get() = R.layout.checkable_item

    override fun getViewHolder(v: View) = ViewHolder(CheckableItemBinding.bind(v))

    class ViewHolder(private val binding: CheckableItemBinding) : FastAdapter.ViewHolder<TankSelectionItem>(binding.root) {
        override fun bindView(item: TankSelectionItem, payloads: List<Any>) {
            val header = item.model
            binding.checkableTitle.text = header.title
            // For example, position 3 and maxCount 5 fill the selected_of_total string with "3"
            // and "5".
            binding.checkableSubtitle.text = getLocalizedString(
                R.string.selected_of_total, header.position.toString(), header.maxCount.toString()
            )
            binding.checkableIcon.setGoneWhen(true)
            (binding.root.findViewById<View>(R.id.barrels_list_row_content).parent as View).setGoneWhen(true)
            binding.checkBox.setGoneWhen(!item.hasCheckBox)
            binding.checkBox.isClickable = false
            // Ticked only when the counts match: 5 of 5 ticks it, 4 of 5 does not, and 0 of 0 also
            // ticks it.
            binding.checkBox.isChecked = header.position == header.maxCount
        }

        override fun unbindView(item: TankSelectionItem) {}
    }
}
