package com.ixrozo.norvano

import android.view.View
import app.ui.binding.ItemTitleBinding
import app.model2.ProductFieldPair

/**
 * Row showing a ProductFieldPair's field as title and its value as subtitle.
 */
class DetailItemModel(model: ProductFieldPair) : q7.b_2<ProductFieldPair, DetailItemModel.ViewHolder>(model) {
    class ViewHolder(private val binding: ItemTitleBinding) :
        l7.b_2.d_2<DetailItemModel>(binding.root) {

        override fun e(item: DetailItemModel, payloads: List<Any>) {
            val field: ProductFieldPair = item.h()

            binding.titleText.text = field.field
            binding.subtitleText.text = field.value
        }

        override fun h(item: DetailItemModel) {

        }

    }

    override fun e(): Int = R.id.item_title

    override fun l(): Int = R.layout.item_title

    /**
     * Binds to a view that is already inflated; the holder keeps the binding for reuse.
     */
    override fun x0(v: View): ViewHolder {
        val binding = ItemTitleBinding.bind(v)
        return ViewHolder(binding)
    }
}
