package app.items

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.model2.AddTagData
import app.ui.binding.AddTagItemBinding
import com.ixrozo.norvano.R
import com.ixrozo.norvano.customViews.AddTagLayoutView
import listeners.TagListener
import l7.b_2.d_2
import l7.k_2
import q7.b_2

class AddTagItem(private val listener: TagListener, model: AddTagData) :
    b_2<AddTagData>(model) {

    override fun e(): Int {
        return R.id.add_tag_item
    }

    override fun l(): Int {
        return R.layout.add_tag_item
    }

    override fun x0(view: View): RecyclerView.ViewHolder {
        val itemBinding = AddTagItemBinding.bind(view)
        return AddTagHolder(itemBinding)
    }

    /**
     * Inner, so the holder can reach listener from the AddTagItem that built it, which may differ
     * from the item later bound.
     */
    inner class AddTagHolder(
        private val binding: AddTagItemBinding,
    ) : d_2(binding.root) {
        override fun e(item: k_2, payloads: List<Any>) {
            bindItem(item as AddTagItem, payloads)
        }

        open fun bindItem(item: AddTagItem, payloads: List<Any>) {
            (itemView as? AddTagLayoutView)?.bind(item.h(), listener, binding)
        }

        open fun onRecycledItem(item: AddTagItem) {
        }

        override fun h(item: k_2) {
            onRecycledItem(item as AddTagItem)
        }
    }
}
