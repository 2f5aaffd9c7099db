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

class BlockParcelSuspendedItem(model: ScheduledTask) : ModelAbstractItem<ScheduledTask, BlockParcelSuspendedItem.BlockParcelSuspendedViewHolder>(model) {

    override val type: Int get() = R.id.block_parcel_suspended_item

    override val layoutRes: Int get() = R.layout.text_card

    override fun getViewHolder(v: View): BlockParcelSuspendedViewHolder {
        val binding = TextCardBinding.bind(v)
        return BlockParcelSuspendedViewHolder(binding)
    }

    class BlockParcelSuspendedViewHolder(binding: TextCardBinding) : FastAdapter.ViewHolder<BlockParcelSuspendedItem>(binding.root) {

        private val docketNumberView: AutoSizeTextView = binding.tvTopLeftCorner
        private val dateView: TextView = binding.blockParcelsSuspendedRowDate
        private val weightView: AutoSizeTextView = binding.blockParcelsSuspendedRowWeight
        private val truckRegoView: TextView = binding.blockParcelsSuspendedRowTruckRego
        private val timeView: TextView = binding.blockParcelsSuspendedRowTime
        private val chevronView: ImageView = binding.blockParcelsSuspendedRowChevron

        /**
         * Supplies the weight text colours. Set it before calling updateState, which reads it.
         */
        var sectionType: BlockParcelSection.SectionType = BlockParcelSection.SectionType.Ready

        override fun bindView(item: BlockParcelSuspendedItem, payloads: List<Any>) {
            val parcel = item.model

            // The work order number shows only while the session state is not synced; once synced
            // the field is blank.
            val workOrderNumberString = if (SessionManager.isStateSynced()) "" else parcel.workOrderNumber
            docketNumberView.text = workOrderNumberString
            dateView.text = formatRelativeDate(parcel.scheduledDate)
            // With no weight text, only the unit label shows.
            weightView.text = parcel.weightText ?: getLocalizedString(R.string.kg)
            timeView.text = parcel.scheduledDate.formatDateWeekday()

            truckRegoView.text = parcel.truckNo

            // The truck rego row is removed entirely when there is no truck number.
            truckRegoView.setGoneWhen(parcel.truckNo == null)
        }

        /**
         * The row is enabled when it is active or selectable. The chevron shows and the weight
         * uses the background colour only while active.
         */
        fun updateState(isActive: Boolean, isSelectable: Boolean, isSelected: Boolean = false) {
            itemView.isEnabled = isSelectable || isActive

            if (!isActive) {
                chevronView.setGoneWhen(true)
                weightView.setTextColor(sectionType.textColor)
            } else {
                chevronView.setGoneWhen(false)
                weightView.setTextColor(sectionType.backgroundColor)
            }
        }

        override fun unbindView(item: BlockParcelSuspendedItem) {}
    }
}
