/*
 * Shows a TitleItem as a two-span row with a status icon, a trimmed title and subtitle, and either
 * an end label or a chevron. Whether the model's tag is null or empty decides which of those two
 * views receives a true setGoneWhen flag. The holder sets every view on each bind, so unbindView
 * has nothing to undo.
 */
package app.ui.list

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.items.ModelAbstractItem
import app.item.TitleItem
import app.res.DrawableResolver
import com.mikepenz.fastadapter.GenericItem
import grid.GridItem
import app.ui.binding.ItemDetailBinding
import com.ixrozo.norvano.AutoSizeTextView
import com.ixrozo.norvano.R
import com.ixrozo.norvano.setGoneWhen

class LossRowItem(model: TitleItem) : ModelAbstractItem<TitleItem, LossRowItem.LossRowViewHolder>(model), GridItem {
    override val type: Int = R.id.lossRowItem
    override val spanSize: Int = 2

    override val layoutRes: Int = R.layout.item_loss_row

    /**
     * Unlike the model-backed items, this tag is a plain settable field that starts at null.
     */
    override var tag: Any? = null

    override fun getViewHolder(v: View): LossRowViewHolder {
        val binding = ItemDetailBinding.bind(v)
        return LossRowViewHolder(binding)
    }

    class LossRowViewHolder(private val binding: ItemDetailBinding) : FastAdapter.ViewHolder<LossRowItem>(binding.root) {
        private val tvLossAmount: AutoSizeTextView = binding.primaryView
        private val tvLossReason: AutoSizeTextView = binding.secondaryView
        private val tvEnd: TextView = binding.labelView
        private val chevron: ImageView = binding.iconView

        override fun bindView(item: LossRowItem, payloads: List<Any>) {
            val model = item.model
            // Example: a tag of "Closed" gives isActive false, so tvEnd gets false and shows
            // Closed while chevron gets true. An empty tag reverses both flags.
            val isActive = model.tag.isNullOrEmpty()
            val icon = DrawableResolver.getDrawable(itemView.context, model.imageRes)
            // If the drawable does not resolve, the view shows no image.
            binding.statusIcon.setImageDrawable(icon)
            tvLossAmount.text = item.model.title?.trim()
            tvLossReason.text = item.model.subtitle?.trim()
            tvEnd.setGoneWhen(isActive)
            tvEnd.text = model.tag.toString()
            chevron.setGoneWhen(!isActive)
        }

        override fun unbindView(item: LossRowItem) {}
    }
}
