/*
 * Shows a VesselGroup in the avatar-message row as a badge icon and a title, plus a vessel count
 * and a total that appear only when the group has vessels. FastAdapter inflates avatar_message_row
 * for type capacityHolder, and getViewHolder binds it through AvatarMessageBinding. bindView casts
 * the generic item to CapacityItem before bindItem reads the model.
 */
package app.items

import android.graphics.PorterDuff
import android.view.View
import androidx.core.content.ContextCompat
import app.loadup.VesselGroup
import app.ui.binding.AvatarMessageBinding
import com.ixrozo.norvano.R
import com.ixrozo.norvano.fragments.IFieldsFormModelItem
import com.ixrozo.norvano.setGoneWhen
import androidx.appcompat.content.res.AppCompatResources
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.GenericItem
import com.mikepenz.fastadapter.items.ModelAbstractItem

class CapacityItem(model: VesselGroup) : ModelAbstractItem<VesselGroup, CapacityItem.CapacityHolder>(model), IFieldsFormModelItem {
    override val type: Int get() {
        return R.id.capacityHolder
    }

    override val layoutRes: Int get() {
        return R.layout.avatar_message_row
    }

    override fun getViewHolder(view: View): CapacityHolder {
        val itemBinding = AvatarMessageBinding.bind(view)
        return CapacityHolder(itemBinding)
    }

    class CapacityHolder(
        private val binding: AvatarMessageBinding,
    ) :
        FastAdapter.ViewHolder<GenericItem>(binding.root) {
        override fun bindView(item: GenericItem, payloads: List<Any>) {
            bindItem(item as CapacityItem, payloads)
        }

        open fun bindItem(item: CapacityItem, payloads: List<Any>) {
            val group = item.model
            // getPosition() is used as the drawable resource id; if no drawable comes back, the
            // badge keeps the image the recycled view already had.
            val drawable = AppCompatResources.getDrawable(itemView.context, group.getPosition())
            if (drawable != null) binding.badge.setImageDrawable(drawable)
            // The tint color resource depends only on whether the list of vessels is empty: an
            // empty group gets the first id, and a group with three vessels gets the second.
            val color = if (group.getVessels().isEmpty())
                2131034147
            else 2131034259
            binding.badge.setColorFilter(
                ContextCompat.getColor(itemView.context, color), PorterDuff.Mode.SRC_IN
            )
            binding.messageText.text = group.getTitle()
            // Both detail texts are hidden for an empty group but still assigned, so they are up
            // to date if the same views are later bound to a non-empty group.
            binding.dateText.setGoneWhen(group.getVessels().isEmpty())
            binding.nameText.setGoneWhen(group.getVessels().isEmpty())
            binding.dateText.text = group.describeTotal()
            // The count is the size of the vessel list, so three vessels show "3".
            binding.nameText.text = group.getVessels().size.toString()
        }

        override fun unbindView(item: GenericItem) {
            onRecycledItem(item as CapacityItem)
        }

        open fun onRecycledItem(item: CapacityItem) {
        }

    }
}
