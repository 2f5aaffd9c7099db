/*
 * Shows a CompositionField as a card with an icon picked by composition type, the options summary
 * as the title, a count line and a total-percentage status. getViewHolder binds the card layout
 * through CardBinding, and bindView casts the item to CompositionItem. bindItem then sets the
 * texts and colors from the model on every bind.
 */
package app.items

import android.graphics.PorterDuff
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.loadup.CompositionField
import app.ui.binding.CardBinding
import app.ui.setTextViewColorRes
import app.ui.tintImage
import com.ixrozo.norvano.R
import com.ixrozo.norvano.fragments.IFieldsFormModelItem
import com.ixrozo.norvano.formatNumberWithRounding
import com.ixrozo.norvano.getLocalizedString
import com.ixrozo.norvano.setGoneWhen
import androidx.appcompat.content.res.AppCompatResources
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.GenericItem
import com.mikepenz.fastadapter.items.ModelAbstractItem

class CompositionItem(model: CompositionField) : ModelAbstractItem<CompositionField, RecyclerView.ViewHolder>(model),
    IFieldsFormModelItem {
    override val type: Int get() {
        return R.id.compositionHolder
    }

    override val layoutRes: Int get() {
        return R.layout.card
    }

    override fun getViewHolder(view: View): RecyclerView.ViewHolder {
        val itemBinding = CardBinding.bind(view)
        return CompositionHolder(itemBinding)
    }

    class CompositionHolder(
        private val binding: CardBinding,
    ) :
        FastAdapter.ViewHolder<GenericItem>(binding.root) {
        override fun bindView(item: GenericItem, payloads: List<Any>) {
            bindItem(item as CompositionItem, payloads)
        }

        fun bindItem(item: CompositionItem, payloads: List<Any>) {
            val compositionField = item.model
            val total = compositionField.getTotalPercentage()
            // Only Variety, Region and Vintage have an icon. Any other type yields null, and the
            // leading icon keeps the drawable already in the recycled view.
            val icon = when (compositionField.getFieldType()) {
                CompositionField.CompositionType.Variety -> R.drawable.wineglass
                CompositionField.CompositionType.Region -> R.drawable.vineyards
                CompositionField.CompositionType.Vintage -> R.drawable.calendar
                else -> null
            }
            if (icon != null) {
                val drawable = AppCompatResources.getDrawable(itemView.context, icon)
                if (drawable != null) binding.leadingIcon.setImageDrawable(drawable)
            }
            // A field with no compositions hides the count line, shows the title at 22sp and tints
            // the icon and title with the first color id. Otherwise the title is 18sp and both use
            // the second id.
            val hasNoCompositions = compositionField.hasNoCompositions()
            binding.detailText.setGoneWhen(hasNoCompositions)
            binding.detailText.text = compositionField.describeCount()
            binding.titleText.text = compositionField.describeOptions()
            binding.titleText.textSize = if (hasNoCompositions) 22F else 18F
            val blueA = ContextCompat.getColor(itemView.context, 2131034184)
            val grey = ContextCompat.getColor(itemView.context, 2131034259)
            if (hasNoCompositions) {
                binding.leadingIcon.setColorFilter(blueA, PorterDuff.Mode.SRC_IN)
                binding.titleText.setTextColor(blueA)
            } else {
                binding.leadingIcon.setColorFilter(grey, PorterDuff.Mode.SRC_IN)
                binding.titleText.setTextColor(grey)
            }
            // The status text always takes the same color id as the empty state, whether or not
            // compositions exist. It shows the total, formatted by formatNumberWithRounding,
            // inside the composition_percentage string.
            binding.statusText.setTextViewColorRes(2131034184)
            binding.statusText.text =
                getLocalizedString(R.string.composition_percentage, formatNumberWithRounding(total))
        }

        override fun unbindView(item: GenericItem) {
            onRecycledItem(item as CompositionItem)
        }

        fun onRecycledItem(item: CompositionItem) {
        }

        /**
         * Greys the icon, title and status with one color id. bindItem sets the title and status
         * colors again, so this look lasts only until the holder is bound next.
         */
        fun bindLoadingState() {
            binding.leadingIcon.tintImage(2131034240)
            binding.titleText.setTextViewColorRes(2131034240)
            binding.statusText.setTextViewColorRes(2131034240)
        }

    }
}
