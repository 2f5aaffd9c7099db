/*
 * Shows a SimpleDetailsItem as a two-line grid cell with no footer, where the number of columns it
 * spans depends on the item's kind.
 */
package app.items

import com.mikepenz.fastadapter.FastAdapter
import android.view.View
import app.model2.SimpleDetailsItem
import app.ui.binding.TwoTextBinding2
import com.mikepenz.fastadapter.items.ModelAbstractItem
import com.ixrozo.norvano.R
import grid.GridItem
import com.ixrozo.norvano.getLocalizedString

class SectionHeaderItem2(model: SimpleDetailsItem) : ModelAbstractItem<SimpleDetailsItem, SectionHeaderItem2.SectionHeaderViewHolder>(model), GridItem {

    override val type: Int get() = R.id.section_header
    override val layoutRes: Int get() = R.layout.title_subtitle
    override val footer: String? get() = null
    /**
     * The Details kind takes one column and every other kind takes two, so non-detail entries span
     * the full width of a two-column grid.
     */
    override val spanSize: Int
        get() = when (model.type) {
            SimpleDetailsItem.DetailsKind.Details -> 1
            else -> 2
        }
    override fun getViewHolder(v: View): SectionHeaderViewHolder {
        return SectionHeaderViewHolder(TwoTextBinding2.bind(v))
    }

    class SectionHeaderViewHolder(private val binding: TwoTextBinding2) : FastAdapter.ViewHolder<SectionHeaderItem2>(binding.root) {
        override fun bindView(item: SectionHeaderItem2, payloads: List<Any>) {
            val model = item.model

            // Empty text falls back to a placeholder string
            val text = model.text2.ifEmpty { getLocalizedString(R.string.measurements) }

            // The title goes to the secondary text and text2, or its fallback when empty, goes to
            // the primary text.
            binding.secondaryText.text = (model.title)
            binding.primaryText.text = (text)
        }

        override fun unbindView(item: SectionHeaderItem2) = Unit
    }
}
