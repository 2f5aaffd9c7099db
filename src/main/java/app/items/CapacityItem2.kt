/*
 * Shows a ScaleType as a row with a left avatar image, a title, a sub text and a right badge
 * image, all taken from the model.
 */
package app.items

import com.mikepenz.fastadapter.FastAdapter
import android.view.View
import app.scale.ScaleType
import app.ui.binding.AvatarMessageBinding
import app.ui.loadDrawable
import com.mikepenz.fastadapter.items.ModelAbstractItem
import com.ixrozo.norvano.R
import com.ixrozo.norvano.fragments.IFieldsFormModelItem
import com.ixrozo.norvano.setGoneWhen

class CapacityItem2(model: ScaleType) : ModelAbstractItem<ScaleType, CapacityItem2.CapacityViewHolder>(model), IFieldsFormModelItem {





    override val type: Int get() = R.id.capacity_indicator_v2
    override val layoutRes: Int get() = R.layout.avatar_message

    override fun getViewHolder(v: View): CapacityViewHolder {
        return CapacityViewHolder(AvatarMessageBinding.bind(v))
    }

    class CapacityViewHolder(private val binding: AvatarMessageBinding) : FastAdapter.ViewHolder<CapacityItem2>(binding.root) {

        override fun bindView(item: CapacityItem2, payloads: List<Any>) {
            val scaleType = item.model

            loadDrawable(scaleType.leftIcon).let {
                binding.avatar.setImageDrawable(it)
            }

            binding.messageText.text = scaleType.title
            // The condition passed is false, so the date text is never hidden on bind, and a
            // recycled view shows the sub text even if it was hidden before.
            binding.dateText.setGoneWhen(false)

            binding.dateText.text = scaleType.subText
            loadDrawable(scaleType.rightIcon).let {
                binding.badge.setImageDrawable(it)
            }
        }

        override fun unbindView(item: CapacityItem2) = Unit
    }
}
