package app.items

import android.view.View
import app.model2.SelectionSummary
import app.ui.binding.CheckableRowBinding
import com.ixrozo.norvano.R
import com.ixrozo.norvano.setGoneWhen
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.items.ModelAbstractItem

/**
 * A section's title row on the parcels page: its name, its tail text and a box that shows whether
 * every row below it is selected. A tap on the row toggles them all.
 */
class VesselTitleItem(model: SelectionSummary) : ModelAbstractItem<SelectionSummary, VesselTitleItem.ViewHolder>(model) {

    override val type: Int get() = R.id.vesselTitleItem

    override val layoutRes: Int get() = R.layout.checkable_row

    override fun getViewHolder(v: View): ViewHolder = ViewHolder(CheckableRowBinding.bind(v))

    class ViewHolder(private val binding: CheckableRowBinding) : FastAdapter.ViewHolder<VesselTitleItem>(binding.root) {
        override fun bindView(item: VesselTitleItem, payloads: List<Any>) {
            val summary = item.model
            binding.titleView.text = summary.summaryTitle
            binding.detailView.text = summary.tailText
            binding.iconView.setGoneWhen(summary.startIcon == null)
            summary.startIcon?.let { binding.iconView.setImageResource(it) }
            // The row takes the tap, so the box only shows the state.
            binding.checkBox.isClickable = false
            binding.checkBox.setGoneWhen(!summary.checkBoxVisible)
            binding.checkBox.isChecked = summary.allSelected
        }

        override fun unbindView(item: VesselTitleItem) = Unit
    }
}
