/*
 * Wraps an AddTagData model as a FastAdapter row whose holder hands the model and the item's
 * TagListener to the row's root view. FastAdapter reads type and layoutRes to inflate
 * add_tag_item, and getViewHolder binds that layout once per holder. Each bindView casts the
 * generic item back to AddTagItem and forwards it to bindItem. Unbinding goes through
 * onRecycledItem, which does nothing here.
 */
package app.items

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.model2.AddTagData
import app.ui.binding.AddTagItemBinding
import com.ixrozo.norvano.R
import com.ixrozo.norvano.customViews.AddTagLayoutView
import tags.TagListener
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.GenericItem
import com.mikepenz.fastadapter.items.ModelAbstractItem

class AddTagItem(private val listener: TagListener, model: AddTagData) :
    ModelAbstractItem<AddTagData, RecyclerView.ViewHolder>(model) {

    override val type: Int get() {
        return R.id.add_tag_item
    }

    override val layoutRes: Int get() {
        return R.layout.add_tag_item
    }

    override fun getViewHolder(view: View): RecyclerView.ViewHolder {
        val itemBinding = AddTagItemBinding.bind(view)
        return AddTagHolder(itemBinding)
    }

    /**
     * Inner class; the listener is taken from the AddTagItem being bound, which may differ
     * from the item that built the holder.
     */
    inner class AddTagHolder(
        private val binding: AddTagItemBinding,
    ) : FastAdapter.ViewHolder<GenericItem>(binding.root) {
        override fun bindView(item: GenericItem, payloads: List<Any>) {
            bindItem(item as AddTagItem, payloads)
        }

        /**
         * The bind call runs only when the inflated root is an AddTagLayoutView; with any other
         * root the safe cast yields null and the row is left unbound without an error.
         */
        open fun bindItem(item: AddTagItem, payloads: List<Any>) {
            (itemView as? AddTagLayoutView)?.bind(item.model, item.listener, binding)
        }

        open fun onRecycledItem(item: AddTagItem) {
        }

        override fun unbindView(item: GenericItem) {
            onRecycledItem(item as AddTagItem)
        }
    }
}
