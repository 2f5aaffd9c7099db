/*
 * Shows a ReceivedParcel as a checkable list row with docket number, relative date, weight and
 * weekday. bindView fills the texts and the check state from the parcel. updateState, called
 * separately, decides whether the chevron or the checkbox is visible and colours the weight using
 * sectionType. sectionType must therefore be set before updateState for any section other than
 * Ready to get its colours.
 */
package app.model2

import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import com.ixrozo.norvano.AutoSizeTextView
import com.ixrozo.norvano.R
import com.ixrozo.norvano.formatRelativeDate
import com.ixrozo.norvano.getLocalizedString
import com.ixrozo.norvano.formatDateWeekday
import com.ixrozo.norvano.fragments.BlockParcelSection
import com.ixrozo.norvano.setGoneWhen
import app.ui.binding.CheckableRowBinding
import android.widget.TextView
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.items.ModelAbstractItem
import com.ixrozo.norvano.ResourceUtils

class BlockParcelReadyItem(model: ReceivedParcel) : ModelAbstractItem<ReceivedParcel, BlockParcelReadyItem.BlockParcelReadyViewHolder>(model) {

    override val type: Int get() = R.id.block_parcel_ready_item

    override val layoutRes: Int get() = R.layout.checkable_row

    override fun getViewHolder(v: View): BlockParcelReadyViewHolder {
        val binding = CheckableRowBinding.bind(v)
        return BlockParcelReadyViewHolder(binding)
    }

    class BlockParcelReadyViewHolder(binding: CheckableRowBinding) : FastAdapter.ViewHolder<BlockParcelReadyItem>(binding.root) {

        private val docketNumberView: AutoSizeTextView = binding.primaryView
        private val dateView: TextView = binding.titleView
        private val weightView: AutoSizeTextView = binding.secondaryView
        private val timeView: TextView = binding.detailView
        val checkBox: CheckBox = binding.checkBox
        private val chevronView: ImageView = binding.iconView

        var sectionType: BlockParcelSection.SectionType = BlockParcelSection.SectionType.Ready

        override fun bindView(item: BlockParcelReadyItem, payloads: List<Any>) {
            val parcel = item.model

            docketNumberView.text = parcel.docketNumber
            dateView.text = ResourceUtils.formatRelativeDate(parcel.dateReceived)
            // Without display weight text, the plain kg string is shown.
            weightView.text = parcel.displayWeightText ?: ResourceUtils.getString(R.string.kg)
            timeView.text = parcel.dateReceived.formatDateWeekday()
            // Only the check state comes from the parcel; whether the box is visible is left to
            // updateState.
            checkBox.isChecked = parcel.isChecked
        }

        /**
         * The row stays enabled while it is active or selectable. Inactive rows hide the chevron,
         * show the checkbox only when selectable and colour the weight with the section's text
         * colour. Active rows show the chevron, hide the checkbox and use the section's background
         * colour for the weight.
         */
        fun updateState(isActive: Boolean, isSelectable: Boolean, isSelected: Boolean = false) {
            itemView.isEnabled = isSelectable || isActive

            if (!isActive) {
                chevronView.setGoneWhen(true)
                checkBox.setGoneWhen(!isSelectable)
                weightView.setTextColor(sectionType.getTextColor())
            } else if (isActive) {
                chevronView.setGoneWhen(false)
                checkBox.setGoneWhen(true)
                weightView.setTextColor(sectionType.getBackgroundColor())
            }
        }

        override fun unbindView(item: BlockParcelReadyItem) {}
    }
}
