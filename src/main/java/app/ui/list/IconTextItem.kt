/*
 * Adapts a SummaryTitleItem into a FastAdapter row with a span size of 2 and the item_icon_text
 * layout. The view holder binds ImageTextBinding, and bindView shows the drawable resolved from
 * model.imageRes and the label from model.type.getLabel().
 */
package app.ui.list

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.items.ModelAbstractItem
import app.item.SummaryTitleItem
import app.res.DrawableResolver
import com.mikepenz.fastadapter.GenericItem
import grid.GridItem
import app.ui.binding.ImageTextBinding
import com.ixrozo.norvano.R

class IconTextItem(model: SummaryTitleItem) : ModelAbstractItem<SummaryTitleItem, IconTextItem.IconTextViewHolder>(model), GridItem {
    override val type: Int = R.id.iconItem
    override val spanSize: Int = 2

    override val layoutRes: Int = R.layout.item_icon_text

    /**
     * The tag comes from the model's type name, so assigned values are discarded and two items of
     * the same type share a tag.
     */
    override var tag: Any?
        get() = model.type.name
        set(_) {}

    override fun getViewHolder(v: View): IconTextViewHolder {
        val binding = ImageTextBinding.bind(v)
        return IconTextViewHolder(binding)
    }

    class IconTextViewHolder(private val binding: ImageTextBinding) : FastAdapter.ViewHolder<IconTextItem>(binding.root) {
        override fun bindView(item: IconTextItem, payloads: List<Any>) {
            val model = item.model
            with(binding) {
                val icon = DrawableResolver.getDrawable(itemView.context, model.imageRes)
                // The icon is replaced when it resolves; otherwise the view's image is cleared.
                icon?.let {
                    this.icon.setImageDrawable(icon)
                } ?: this.icon.setImageDrawable(null)
                this.label.text = model.type.getLabel()
            }
        }

        /**
         * Nothing to release, because the next bindView overwrites both the image and the label.
         */
        override fun unbindView(item: IconTextItem) {}
    }
}
