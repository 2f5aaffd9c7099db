package app.ui.list

import android.view.View
import android.widget.ImageView
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.items.ModelAbstractItem
import app.item.DetailItem
import app.res.DrawableResolver
import com.mikepenz.fastadapter.GenericItem
import com.mikepenz.fastadapter.IItem
import app.ui.binding.SummaryRowBinding
import com.ixrozo.norvano.AutoSizeTextView
import com.ixrozo.norvano.R
import com.ixrozo.norvano.setGoneWhen

class SubmitSummaryItem(model: DetailItem) : ModelAbstractItem<DetailItem, SubmitSummaryItem.SubmitSummaryViewHolder>(model), IItem<SubmitSummaryItem.SubmitSummaryViewHolder> {
    override val type: Int = R.id.submitSummaryItem
    override val spanSize: Int = 2

    override val layoutRes: Int = R.layout.item_submit_summary

    /**
     * The tag follows the model, so it changes whenever model.tag changes.
     */
    override val tag: String?
        get() = model.tag

    override fun getViewHolder(v: View): SubmitSummaryViewHolder {
        val binding = SummaryRowBinding.bind(v)
        return SubmitSummaryViewHolder(binding)
    }

    class SubmitSummaryViewHolder(binding: SummaryRowBinding) : FastAdapter.ViewHolder<SubmitSummaryItem>(binding.root) {
        private val label: AutoSizeTextView = binding.submitSummaryRowLabel
        private val subtextLabel: AutoSizeTextView = binding.tvSubmitSummarySubtextRowLabel
        private val icon: ImageView = binding.submitSummaryRowIcon
        private val editIcon: ImageView = binding.submitSummaryRowEditIcon

        override fun bindView(item: SubmitSummaryItem, payloads: List<Any>) {
            val model = item.model
            label.text = model.title
            // A null subtitle hides the label, and its text is not overwritten, so it keeps
            // earlier text while hidden.
            subtextLabel.setGoneWhen(model.subtitle == null)
            model.subtitle?.let { subtextLabel.text = it }
            val drawable = model.badge?.let { DrawableResolver.getDrawable(icon.context, it) }
            // The drawable is null when there is no badge, so a reused view loses any icon from an
            // earlier row.
            icon.setImageDrawable(drawable)
            icon.setGoneWhen(model.badge == null)
            // The edit icon shows only for enabled rows.
            editIcon.setGoneWhen(!model.enabled)
        }

        override fun unbindView(item: SubmitSummaryItem) {}
    }

}
