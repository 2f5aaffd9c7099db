/*
 * Renders a DetailItem as a two-span summary row with a title, an optional subtitle, an optional
 * badge icon and an edit icon. tag reads through to model.tag and ignores writes. bindView sets
 * visibility from the model: subtitle and badge each pass whether they are null to setGoneWhen,
 * and the edit icon passes !enabled.
 */
package app.ui.list

import android.view.View
import android.widget.ImageView
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.items.ModelAbstractItem
import app.item.DetailItem
import app.res.DrawableResolver
import com.mikepenz.fastadapter.GenericItem
import grid.GridItem
import app.ui.binding.SummaryRowBinding
import com.ixrozo.norvano.AutoSizeTextView
import com.ixrozo.norvano.R
import com.ixrozo.norvano.setGoneWhen

class SubmitSummaryItem(model: DetailItem) : ModelAbstractItem<DetailItem, SubmitSummaryItem.SubmitSummaryViewHolder>(model), GridItem {
    override val type: Int = R.id.submitSummaryItem
    override val spanSize: Int = 2

    override val layoutRes: Int = R.layout.item_submit_summary

    override var tag: Any?
        get() = model.tag
        set(_) {}

    override fun getViewHolder(v: View): SubmitSummaryViewHolder {
        val binding = SummaryRowBinding.bind(v)
        return SubmitSummaryViewHolder(binding)
    }

    class SubmitSummaryViewHolder(binding: SummaryRowBinding) : FastAdapter.ViewHolder<SubmitSummaryItem>(binding.root) {
        private val label: AutoSizeTextView = binding.titleView
        private val subtextLabel: AutoSizeTextView = binding.valueView
        private val icon: ImageView = binding.iconView
        private val editIcon: ImageView = binding.statusIcon

        override fun bindView(item: SubmitSummaryItem, payloads: List<Any>) {
            val model = item.model
            label.text = model.title
            subtextLabel.setGoneWhen(model.subtitle == null)
            // Text is set only when subtitle is present; otherwise the view keeps whatever text it
            // had from an earlier bind.
            model.subtitle?.let { subtextLabel.text = it }
            // A null badge skips resolution, so setImageDrawable(null) clears any image left over
            // from a recycled row.
            val drawable = model.badge?.let { DrawableResolver.getDrawable(icon.context, it) }
            icon.setImageDrawable(drawable)
            icon.setGoneWhen(model.badge == null)
            editIcon.setGoneWhen(!model.enabled)
        }

        override fun unbindView(item: SubmitSummaryItem) {}
    }

}
