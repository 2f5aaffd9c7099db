/*
 * A FastAdapter expandable row that shows a vessel with additives: a checkbox for its flagged
 * state, the vessel's name, and its amount followed by its unit. The item supplies the type and
 * layout, and its view holder wraps a CheckableTextRowBinding. bind fills in those views and sets
 * the arrow to the angle that matches whether the item is expanded.
 */
package app.form

import additives.VesselWithAdditives
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.FastAdapter
import android.view.View
import app.ui.binding.CheckableTextRowBinding
import com.ixrozo.norvano.R
import com.ixrozo.norvano.fragments.IFieldsFormModelItem
import com.mikepenz.fastadapter.expandable.items.ModelAbstractExpandableItem
import com.mikepenz.fastadapter.GenericItem
import com.ixrozo.norvano.formatNumberWithRounding

class ExpandableFormItem(model: VesselWithAdditives) : ModelAbstractExpandableItem<VesselWithAdditives, ExpandableFormItem.ExpandableItemViewHolder>(model), IFieldsFormModelItem{
    override val isAutoExpanding: Boolean get() {
        return true;
    }
    override val type: Int get() {
        return R.id.expandable_container
    }

    override val layoutRes: Int get() {
        return R.layout.complex_form_vessel_row
    }

    override fun getViewHolder(v: View): ExpandableItemViewHolder {
        return ExpandableItemViewHolder(CheckableTextRowBinding.bind(v))
    }


    inner class ExpandableItemViewHolder(val binding: CheckableTextRowBinding) : FastAdapter.ViewHolder<GenericItem>(binding.root) {

        /**
         * Unbinding only calls onBindItem, which is empty here, so the views keep their last
         * values until the next bind.
         */
        override fun unbindView(item: IItem<*>) {
            onBindItem(item as ExpandableFormItem)
        }
        override fun bindView(item: IItem<*>, payloads: List<Any>) {
            bind(item as ExpandableFormItem, payloads)
        }

        open fun onBindItem(item: ExpandableFormItem) {

        }

        open fun bind(item: ExpandableFormItem, payloads: List<Any>) {
            binding.checkBox.isChecked = if(item.model.flagged) true else false
            binding.titleText.text = item.model.vessel.name
            // When the amount is null, the number part is empty and the text is a space followed
            // by the unit; otherwise formatNumberWithRounding formats the amount with 2 as its
            // rounding argument.
            binding.subtitleText.text = (item.model.vessel.amount?.let {
                formatNumberWithRounding(it.toDouble(), 2)
            } ?: "") + " " + item.model.vessel.unit
            rotateArrow(item.isExpanded, false)
        }


        /**
         * Rotate the expand/collapse arrow depending on expanded state.
         */
        fun rotateArrow(expanded: Boolean, animated: Boolean) {
            // Expanded points the arrow at -180 degrees and collapsed at 0; the animated path
            // turns it there over 180 ms, and the other path sets the angle at once.
            val target = if (expanded) -180f else 0f
            if (animated) {
                binding.imageView.animate().rotation(target).setDuration(180).start()
            } else {
                binding.imageView.rotation = target
            }
        }
    }
}
