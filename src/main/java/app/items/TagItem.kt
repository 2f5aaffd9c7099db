package app.items

import adapter.AdapterItem
import adapter.ItemAdapter.BaseViewHolder
import android.view.View
import app.listeners.TagListener
import app.model2.TagModel
import app.ui.binding.TagModelBinding
import baseitem.BaseItem
import com.ixrozo.norvano.R
import com.ixrozo.norvano.customViews.TagModelView

/**
 * The listener is stored on the item and reached by its inner view holder.
 */
class TagItem(tag: TagModel, private val listener: TagListener) : BaseItem<TagModel>(tag) {

    override fun getItemType(): Int = R.id.define_involved_profiles_item
    override fun getLayoutRes(): Int = R.layout.tag_model

    override fun createViewHolder(v: View): ViewHolder =
        ViewHolder(TagModelBinding.bind(v))


    /**
     * As an inner class, the holder uses the listener of the item that created it, not the
     * listener of the item later bound to it.
     */
    inner class ViewHolder(private val binding: TagModelBinding) : BaseViewHolder(binding.root) {

        override fun bind(item: AdapterItem<*>, payloads: List<Any>) {
            updateView(item as TagItem, payloads)
        }

        override fun unbind(item: AdapterItem<*>) {
            onUnbindItem(item as TagItem)
        }


        fun updateView(item: TagItem, payloads: List<Any>) {
            (itemView as? TagModelView)?.bindTag(
                binding,
                item.model as TagModel,
                listener
            )
        }

        fun onUnbindItem(item: TagItem) {

        }
    }
}
