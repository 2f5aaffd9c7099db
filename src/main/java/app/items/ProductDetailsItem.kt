package app.items

import adapter.ItemAdapter
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.model2.ProductFieldPair
import app.ui.binding.ProductDetailsFieldBinding
import base.BaseItem
import com.ixrozo.norvano.R
import com.ixrozo.norvano.customViews.ProductDetailsFieldView

class ProductDetailsItem(model: ProductFieldPair) : BaseItem<ProductFieldPair>(model) {

    override val typeId: Int get() = R.id.product

    override val layoutRes: Int get() = R.layout.product_details_field

    override fun createViewHolder(v: View): RecyclerView.ViewHolder {
        return ProductDetailsViewHolder(ProductDetailsFieldBinding.bind(v))
    }

    /**
     * As an inner class, each holder keeps a reference to the item that created it.
     */
    inner class ProductDetailsViewHolder(val binding: ProductDetailsFieldBinding) : ItemAdapter.BaseViewHolder<ProductDetailsItem>(binding.root) {

        /**
         * Assumes the layout root is a ProductDetailsFieldView. Any other root type throws
         * ClassCastException.
         */
        override fun bindItem(item: ProductDetailsItem, payloads: List<Any>) {
            (itemView as ProductDetailsFieldView).bind(binding, item.model)
        }

        override fun onBind(item: ProductDetailsItem) = Unit
    }
}
