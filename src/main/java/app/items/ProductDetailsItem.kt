/*
 * Wraps a ProductFieldPair as a list row and hands its binding to the custom field view that forms
 * the row's root.
 */
package app.items

import com.mikepenz.fastadapter.FastAdapter
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.model2.ProductFieldPair
import app.ui.binding.ProductDetailsFieldBinding
import com.mikepenz.fastadapter.items.ModelAbstractItem
import com.ixrozo.norvano.R
import com.ixrozo.norvano.customViews.ProductDetailsFieldView

class ProductDetailsItem(model: ProductFieldPair) : ModelAbstractItem<ProductFieldPair, RecyclerView.ViewHolder>(model) {

    override val type: Int get() = R.id.product

    override val layoutRes: Int get() = R.layout.product_details_field

    override fun getViewHolder(v: View): RecyclerView.ViewHolder {
        return ProductDetailsViewHolder(ProductDetailsFieldBinding.bind(v))
    }

    /**
     * As an inner class, each holder keeps a reference to the item that created it.
     */
    inner class ProductDetailsViewHolder(val binding: ProductDetailsFieldBinding) : FastAdapter.ViewHolder<ProductDetailsItem>(binding.root) {

        /**
         * The root view must be a ProductDetailsFieldView, or the cast throws a
         * ClassCastException; that view then fills the binding from the model.
         */
        override fun bindView(item: ProductDetailsItem, payloads: List<Any>) {
            (itemView as ProductDetailsFieldView).bindField(binding, item.model)
        }

        override fun unbindView(item: ProductDetailsItem) = Unit
    }
}
