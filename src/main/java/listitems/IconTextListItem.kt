package listitems

import android.text.TextUtils
import android.view.View
import app.res.DrawableResolver
import app.ui.binding.IconTextRowBinding
import com.ixrozo.norvano.R
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.items.ModelAbstractItem

/** A summary list row: the icon beside the title, the amount and the count. */
class IconTextListItem(model: IconTextItem) : ModelAbstractItem<IconTextItem, IconTextListItem.ViewHolder>(model) {
    override val type: Int get() = R.id.row_label
    override val layoutRes: Int get() = R.layout.icon_text_row

    override fun getViewHolder(v: View) = ViewHolder(IconTextRowBinding.bind(v))

    class ViewHolder(private val binding: IconTextRowBinding) : FastAdapter.ViewHolder<IconTextListItem>(binding.root) {
        override fun bindView(item: IconTextListItem, payloads: List<Any>) {
            DrawableResolver.getDrawable(itemView.context, item.model.iconRes)?.let { binding.icon.setImageDrawable(it) }
            binding.label.text = TextUtils.concat(item.model.title, "  ", item.model.volume, "  ", item.model.count)
        }

        override fun unbindView(item: IconTextListItem) {
            binding.label.text = null
        }
    }
}
