/*
 * Plain placeholder row: FastAdapter inflates empty_item_row for type emptyItemRow and wraps the
 * view in EmptyHolder without a view binding. The holder casts each bound or recycled item to
 * EmptyItem but sets no view from the BlankModel.
 */
package app.items

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import models.BlankModel
import com.ixrozo.norvano.R
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.GenericItem
import com.mikepenz.fastadapter.items.ModelAbstractItem

class EmptyItem(model: BlankModel) : ModelAbstractItem<BlankModel, RecyclerView.ViewHolder>(model) {
    override val type: Int get() {
        return R.id.emptyItemRow
    }

    override val layoutRes: Int get() {
        return R.layout.empty_item_row
    }

    override fun getViewHolder(view: View): RecyclerView.ViewHolder {
        return EmptyItem.EmptyHolder(view)
    }

    class EmptyHolder(view: View) : FastAdapter.ViewHolder<GenericItem>(view) {

        /**
         * The cast throws ClassCastException if a GenericItem of another type reaches this holder.
         */
        override fun bindView(item: GenericItem, payloads: List<Any>) {
            bindItem(item as EmptyItem, payloads)
        }

        /**
         * This is open and has an empty body, so the row shows only its static layout.
         */
        open fun bindItem(item: EmptyItem, payloads: List<Any>) {
        }

        override fun unbindView(item: GenericItem) {
            onRecycledItem(item as EmptyItem)
        }

        open fun onRecycledItem(item: EmptyItem) {
        }
    }

}
