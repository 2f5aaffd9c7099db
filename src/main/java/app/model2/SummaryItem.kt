/*
 * A FastAdapter list item wrapping a PhoneContact. It inflates the two_line_text layout and binds
 * through SummaryViewHolder, using R.id.info_item_id as its view type.
 */
package app.model2

import android.view.View
import app.ui.binding.TwoLineTextBinding
import com.ixrozo.norvano.R
import com.mikepenz.fastadapter.GenericItem
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.items.ModelAbstractItem

class SummaryItem(model: PhoneContact): ModelAbstractItem<PhoneContact, SummaryItem.SummaryViewHolder>(model) {
    override fun getViewHolder(view: View): SummaryViewHolder {
        return SummaryViewHolder(TwoLineTextBinding.bind(view))
    }

    override val layoutRes: Int get() = R.layout.two_line_text

    override val type: Int get() = R.id.info_item_id

    /**
     * bindView and unbindView cast to SummaryItem, so this holder must only receive SummaryItems
     * or a ClassCastException follows.
     */
    class SummaryViewHolder(private val binding: TwoLineTextBinding): FastAdapter.ViewHolder<GenericItem>(binding.root) {
        override fun bindView(item: GenericItem, payloads: List<Any>) {
            bindItem(item as SummaryItem, payloads)
        }

        override fun unbindView(item: GenericItem) {
            bindPlaceholder(item as SummaryItem)
        }

        fun bindItem(item: SummaryItem, payloads: List<Any>) {
            val context = item.model
            // The contact name goes on the secondary line and the number on the primary line.
            binding.secondaryText.text = context.name
            binding.primaryText.text = context.number
        }

        /**
         * Nothing is cleared on unbind, so the old texts stay until the next bindItem.
         */
        fun bindPlaceholder(item: SummaryItem) {

        }
    }
}
