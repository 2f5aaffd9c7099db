package app.items

import android.view.View
import app.model2.FormFieldItem
import app.ui.binding.HeaderBinding
import com.ixrozo.norvano.R
import com.ixrozo.norvano.fragments.IFieldsFormModelItem
import com.ixrozo.norvano.getLocalizedString
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.items.ModelAbstractItem

/**
 * Header of a group of vessels in a selection list: the group's title and type icon, and how many
 * of its vessels are selected (position of maxCount). Tapping it selects or clears the group.
 */
class TankSelectionItem(model: FormFieldItem) : ModelAbstractItem<FormFieldItem, TankSelectionItem.ViewHolder>(model),
    IFieldsFormModelItem {

    override val type: Int get() = R.id.selection_container
    override val layoutRes: Int get() = R.layout.header

    override fun getViewHolder(v: View): ViewHolder = ViewHolder(HeaderBinding.bind(v))

    class ViewHolder(private val binding: HeaderBinding) : FastAdapter.ViewHolder<TankSelectionItem>(binding.root) {
        override fun bindView(item: TankSelectionItem, payloads: List<Any>) {
            val group = item.model
            binding.titleView.text = group.title
            binding.subtitleView.text = getLocalizedString(R.string.selected_of_total, group.position.toString(), group.maxCount.toString())
            group.extra?.getIconRes()?.let { binding.imageView.setImageResource(it) }
        }

        override fun unbindView(item: TankSelectionItem) = Unit
    }
}
