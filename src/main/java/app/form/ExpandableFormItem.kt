package app.form

import additives.VesselWithAdditives
import adapter.AdapterItem
import adapter.ItemAdapter
import android.view.View
import app.ui.binding.CheckableTextRowBinding
import com.ixrozo.norvano.R
import com.ixrozo.norvano.fragments.IFieldsFormModelItem
import com.ixrozo.norvano.formatNumberWithRounding
import items.ExpandableItem

/**
 * Row for one vessel with additives. It is always expandable and uses a fixed view type and
 * layout.
 */
class ExpandableFormItem(model: VesselWithAdditives) : ExpandableItem<VesselWithAdditives>(model), IFieldsFormModelItem{
    override fun isExpandable(): Boolean {
        return true;
    }
    override fun getType(): Int {
        return R.id.expandable_container
    }

    override fun getLayoutRes(): Int {
        return R.layout.complex_form_vessel_row
    }

    override fun createViewHolder(v: View): ExpandableItemViewHolder {
        return ExpandableItemViewHolder(CheckableTextRowBinding.bind(v))
    }


    inner class ExpandableItemViewHolder(val binding: CheckableTextRowBinding) : ItemAdapter.BaseViewHolder(binding.root) {

        override fun unbindView(item: AdapterItem<*>) {
            onBindItem(item as ExpandableFormItem)
        }
        override fun bindView(item: AdapterItem<*>, payloads: List<Any>) {
            bind(item as ExpandableFormItem, payloads)
        }

        open fun onBindItem(item: ExpandableFormItem) {

        }

        /**
         * Checkbox follows the model's flagged value. Subtitle is the quantity formatted to two
         * decimals, a space, then the unit.
         */
        open fun bind(item: ExpandableFormItem, payloads: List<Any>) {
            binding.checkBox.isChecked = if(item.model.flagged) true else false
            binding.titleText.text = item.model.vessel.name
            binding.subtitleText.text = item.model.vessel.quantity?.let {
                formatNumberWithRounding(it.toDouble(), 2)
            } + " " + item.model.vessel.quantityUnit
            // Binding sets the arrow with no animation, so a recycled row shows the correct angle
            // at once.
            rotateArrow(item.isExpanded, false)
        }


        /**
         * Rotate the expand/collapse arrow depending on expanded state.
         */
        fun rotateArrow(expanded: Boolean, animated: Boolean) {
            // Expanded turns the arrow by -180 degrees and collapsed returns it to 0. The animated
            // change takes 180 ms.
            val target = if (expanded) -180f else 0f
            if (animated) {
                binding.imageView.animate().rotation(target).setDuration(180).start()
            } else {
                binding.imageView.rotation = target
            }
        }
    }
}
