package app.items

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.model2.EmptyModel
import com.ixrozo.norvano.R
import l7.b_2.d_2
import l7.k_2
import q7.b_2

/**
 * A fixed row; binding and recycling do nothing with the model.
 */
class EmptyItem(model: EmptyModel) : b_2<EmptyModel>(model) {
    override fun e(): Int {
        return R.id.emptyItemRow
    }

    override fun l(): Int {
        return R.layout.empty_item_row
    }

    override fun x0(view: View): RecyclerView.ViewHolder {
        return EmptyItem.EmptyHolder(view)
    }

    class EmptyHolder(view: View) : d_2(view) {

        /**
         * The cast throws ClassCastException if a k_2 of another type reaches this holder.
         */
        override fun e(item: k_2, payloads: List<Any>) {
            bindItem(item as EmptyItem, payloads)
        }

        open fun bindItem(item: EmptyItem, payloads: List<Any>) {
        }

        override fun h(item: k_2) {
            onRecycledItem(item as EmptyItem)
        }

        open fun onRecycledItem(item: EmptyItem) {
        }
    }

}
