/*
 * Blank row for the top of a list: FastAdapter inflates top_blank_row for type topBlankHolder and
 * wraps the view in TopBlankHolder without a view binding. Its bind and recycle hooks cast the
 * generic item to TopBlankItem and then do nothing, so the layout alone decides how the row looks.
 */
package app.items

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.model2.TopBlankModel
import com.ixrozo.norvano.R
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.GenericItem
import com.mikepenz.fastadapter.items.ModelAbstractItem

class TopBlankItem(model: TopBlankModel) : ModelAbstractItem<TopBlankModel, RecyclerView.ViewHolder>(model) {
    override val type: Int get() { return R.id.topBlankHolder }
    override val layoutRes: Int get() { return R.layout.top_blank_row }
    override fun getViewHolder(view: View): RecyclerView.ViewHolder {
        return TopBlankItem.TopBlankHolder(view)
    }

    class TopBlankHolder(view: View) : FastAdapter.ViewHolder<GenericItem>(view) {

        /**
         * The cast throws ClassCastException if a GenericItem of another type reaches this holder.
         */
        override fun bindView(item: GenericItem, payloads: List<Any>) {
            bindItem(item as TopBlankItem, payloads)
        }

        /**
         * This is open and empty, so the TopBlankModel is never read while binding.
         */
        open fun bindItem(item: TopBlankItem, payloads: List<Any>) {
        }

        override fun unbindView(item: GenericItem) {
            onRecycledItem(item as TopBlankItem)
        }

        open fun onRecycledItem(item: TopBlankItem) {
        }

    }
}
