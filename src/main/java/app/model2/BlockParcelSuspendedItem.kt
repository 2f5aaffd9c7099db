/*
 * Shows a SuspendedParcel as a text card with work order number, relative scheduled date, weight,
 * weekday and truck registration. bindView fills the texts from the parcel's getters. updateState,
 * called separately, shows or hides the chevron and colours the weight from sectionType, which
 * starts as Ready until changed.
 */
package app.model2

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.ixrozo.norvano.AutoSizeTextView
import com.ixrozo.norvano.R
import com.ixrozo.norvano.formatRelativeDate
import com.ixrozo.norvano.getLocalizedString
import com.ixrozo.norvano.SessionManager
import com.ixrozo.norvano.formatDateWeekday
import com.ixrozo.norvano.fragments.BlockParcelSection
import com.ixrozo.norvano.setGoneWhen
import app.ui.binding.TextCardBinding
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.items.ModelAbstractItem

class BlockParcelSuspendedItem(model: SuspendedParcel) : ModelAbstractItem<SuspendedParcel, BlockParcelSuspendedItem.BlockParcelSuspendedViewHolder>(model) {

    override val type: Int get() = R.id.block_parcel_suspended_item

    override val layoutRes: Int get() = R.layout.text_card

    override fun getViewHolder(v: View): BlockParcelSuspendedViewHolder {
        val binding = TextCardBinding.bind(v)
        return BlockParcelSuspendedViewHolder(binding)
    }

    class BlockParcelSuspendedViewHolder(binding: TextCardBinding) : FastAdapter.ViewHolder<BlockParcelSuspendedItem>(binding.root) {

        private val docketNumberView: AutoSizeTextView = binding.actionText
        private val dateView: TextView = binding.titleText
        private val weightView: AutoSizeTextView = binding.amountText
        private val truckRegoView: TextView = binding.labelText
        private val timeView: TextView = binding.valueText
        private val chevronView: ImageView = binding.iconImage

        var sectionType: BlockParcelSection.SectionType = BlockParcelSection.SectionType.Ready

        override fun bindView(item: BlockParcelSuspendedItem, payloads: List<Any>) {
            val parcel = item.model

            // While the session reports its state as synced, the work order slot is left blank;
            // otherwise it shows the parcel's work order number.
            val workOrderNumberString = if (SessionManager.isStateSynced) "" else parcel.getWorkOrderNumber()
            docketNumberView.text = workOrderNumberString
            dateView.text = formatRelativeDate(parcel.getScheduledDate())
            // Without weight text, the plain kg string is shown.
            weightView.text = parcel.getWeightText() ?: getLocalizedString(R.string.kg)
            timeView.text = parcel.getScheduledDate().formatDateWeekday()

            truckRegoView.text = parcel.getTruckNo()

            // The truck label is removed from the layout when the parcel has no truck number.
            truckRegoView.setGoneWhen(parcel.getTruckNo() == null)
        }

        /**
         * The row stays enabled while it is active or selectable. Inactive rows hide the chevron
         * and use the section's text colour for the weight; active rows show it and use the
         * background colour. Unlike the ready row, there is no checkbox to toggle.
         */
        fun updateState(isActive: Boolean, isSelectable: Boolean, isSelected: Boolean = false) {
            itemView.isEnabled = isSelectable || isActive

            if (!isActive) {
                chevronView.setGoneWhen(true)
                weightView.setTextColor(sectionType.getTextColor())
            } else {
                chevronView.setGoneWhen(false)
                weightView.setTextColor(sectionType.getBackgroundColor())
            }
        }

        override fun unbindView(item: BlockParcelSuspendedItem) {}
    }
}
