package app.model2

import android.view.View
import app.ui.binding.TwoLineTextBinding
import com.ixrozo.norvano.R
import l7.AdapterItem
import l7.ItemAdapter
import q7.BaseItem

/**
 * Built only from a PhoneContact, which bindItem casts the model back to.
 */
class SummaryItem(model: PhoneContact): BaseItem(model) {
    override fun getViewHolder(view: View): SummaryViewHolder {
        return SummaryViewHolder(TwoLineTextBinding.bind(view))
    }

    override fun getLayoutRes(): Int = R.layout.two_line_text

    override fun getItemType(): Int = R.id.info_item_id

    class SummaryViewHolder(private val binding: TwoLineTextBinding): ItemAdapter.BaseViewHolder(binding.root) {
        override fun bind(item: AdapterItem, payloads: List<Any>) {
            bindItem(item as SummaryItem, payloads)
        }

        override fun unbind(item: AdapterItem) {
            // Nothing is cleared on unbind because bindPlaceholder is empty. The old name and
            // number stay until the next bind.
            bindPlaceholder(item as SummaryItem)
        }

        fun bindItem(item: SummaryItem, payloads: List<Any>) {
            val context = item.model as PhoneContact
            // The contact name goes in the secondary line and the number in the primary line.
            binding.secondaryText.text = context.name
            binding.primaryText.text = context.number
        }

        fun bindPlaceholder(item: SummaryItem) {

        }
    }
}
