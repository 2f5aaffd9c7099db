package app.items

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.model2.TopBlankModel
import com.ixrozo.norvano.R
import l7.b_2.d_2
import l7.k_2
import q7.b_2

/**
 * A fixed row; binding and recycling do nothing with the model.
 */
class TopBlankItem(model: TopBlankModel) : b_2<TopBlankModel>(model) {
    override fun e(): Int { return R.id.topBlankHolder }
    override fun l(): Int { return R.layout.top_blank_row }
    override fun x0(view: View): RecyclerView.ViewHolder {
        return TopBlankItem.TopBlankHolder(view)
    }

    class TopBlankHolder(view: View) : d_2(view) {

        /**
         * The cast throws ClassCastException if a k_2 of another type reaches this holder.
         */
        override fun e(item: k_2, payloads: List<Any>) {
            bindItem(item as TopBlankItem, payloads)
        }

        open fun bindItem(item: TopBlankItem, payloads: List<Any>) {
        }

        override fun h(item: k_2) {
            onRecycledItem(item as TopBlankItem)
        }

        open fun onRecycledItem(item: TopBlankItem) {
        }

    }
}
