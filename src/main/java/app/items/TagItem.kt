/*
 * Shows a tag model in a list row and passes clicks and other events to a TagListener that each
 * item carries. FastAdapter builds the inner ViewHolder through getViewHolder; on bind the holder
 * casts the item back and asks the root TagModelView to draw the binding, the model and that
 * item's listener.
 */
package app.items

import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.FastAdapter
import android.view.View
import tags.TagListener
import app.model2.TagModel
import app.ui.binding.TagModelBinding
import com.mikepenz.fastadapter.items.ModelAbstractItem
import com.mikepenz.fastadapter.GenericItem
import com.ixrozo.norvano.R
import com.ixrozo.norvano.customViews.TagModelView

/**
 * The listener is fixed when the item is built and goes with this item into every bind.
 */
class TagItem(tag: TagModel, private val listener: TagListener) : ModelAbstractItem<TagModel, TagItem.ViewHolder>(tag) {

    /**
     * View type id that FastAdapter uses to keep tag rows apart from other item kinds.
     */
    override val type: Int get() = R.id.define_involved_profiles_item
    override val layoutRes: Int get() = R.layout.tag_model

    override fun getViewHolder(v: View): ViewHolder =
        ViewHolder(TagModelBinding.bind(v))


    /**
     * The holder uses the listener of the item bound to it, not that of the item that created it.
     */
    inner class ViewHolder(private val binding: TagModelBinding) : FastAdapter.ViewHolder<GenericItem>(binding.root) {

        override fun bindView(item: IItem<*>, payloads: List<Any>) {
            updateView(item as TagItem, payloads)
        }

        override fun unbindView(item: IItem<*>) {
            onUnbindItem(item as TagItem)
        }


        fun updateView(item: TagItem, payloads: List<Any>) {
            (itemView as? TagModelView)?.bind(
                binding,
                item.model,
                item.listener
            )
        }

        fun onUnbindItem(item: TagItem) {

        }
    }
}
