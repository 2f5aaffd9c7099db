package app.ui.list

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.adapter.ItemAdapter
import app.base.BaseItem
import app.item.TitleItem
import app.res.DrawableResolver
import app.row.AdapterItem
import app.ui.binding.ItemDetailBinding
import com.ixrozo.norvano.AutoSizeTextView
import com.ixrozo.norvano.R
import com.ixrozo.norvano.setGoneWhen

class LossRowItem(model: TitleItem) : BaseItem<TitleItem, LossRowItem.LossRowViewHolder>(model), AdapterItem {
    override val type: Int = R.id.lossRowItem
    override val spanSize: Int = 2

    override val layoutRes: Int = R.layout.item_loss_row

    /**
     * This row never has a tag, unlike SubmitSummaryItem, which takes its tag from the model.
     */
    override val tag: String? = null

    override fun createViewHolder(v: View): LossRowViewHolder {
        val binding = ItemDetailBinding.bind(v)
        return LossRowViewHolder(binding)
    }

    class LossRowViewHolder(private val binding: ItemDetailBinding) : ItemAdapter.BaseViewHolder<LossRowItem>(binding.root) {
        private val tvLossAmount: AutoSizeTextView = binding.tvLossAmount
        private val tvLossReason: AutoSizeTextView = binding.tvLossReason
        private val tvEnd: TextView = binding.tvEnd
        private val chevron: ImageView = binding.ivActionChevronDown

        override fun bind(item: LossRowItem, payloads: List<Any>) {
            val model = item.model
            // A null or empty tag marks the row active. An active row hides the tag text and shows
            // the chevron; otherwise the reverse.
            val isActive = model.tag.isNullOrEmpty()
            val icon = DrawableResolver.getDrawable(itemView.context, model.imageRes)
            // If the drawable does not resolve, the view keeps whatever image it already had.
            icon?.let { binding.statusIcon.setImageDrawable(it) }
            tvLossAmount.text = item.model.title?.trim()
            tvLossReason.text = item.model.subtitle?.trim()
            tvEnd.setGoneWhen(isActive)
            // A null tag becomes the text "null", but that only happens on active rows, where the
            // view is hidden.
            tvEnd.text = model.tag.toString()
            chevron.setGoneWhen(!isActive)
        }

        override fun unbind(item: LossRowItem) {}
    }
}
