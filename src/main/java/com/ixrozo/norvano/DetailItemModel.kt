/*
 * Adapts a ProductFieldPair into a FastAdapter list item drawn with the item_title layout.
 * FastAdapter builds the ViewHolder through getViewHolder, and bindView writes the pair's field
 * into the title text and its value into the subtitle text.
 */
package com.ixrozo.norvano

import android.view.View
import app.ui.binding.ItemTitleBinding
import app.model2.ProductFieldPair
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.items.ModelAbstractItem

class DetailItemModel(model: ProductFieldPair) : ModelAbstractItem<ProductFieldPair, DetailItemModel.ViewHolder>(model) {
    class ViewHolder(private val binding: ItemTitleBinding) :
        FastAdapter.ViewHolder<DetailItemModel>(binding.root) {

        override fun bindView(item: DetailItemModel, payloads: List<Any>) {
            val field: ProductFieldPair = item.model

            binding.titleText.text = field.field
            binding.subtitleText.text = field.value
        }

        override fun unbindView(item: DetailItemModel) {

        }

    }

    /**
     * FastAdapter groups items by this type, so all DetailItemModel rows share one view holder
     * kind.
     */
    override val type: Int get() = R.id.item_title

    override val layoutRes: Int get() = R.layout.item_title

    override fun getViewHolder(v: View): ViewHolder {
        val binding = ItemTitleBinding.bind(v)
        return ViewHolder(binding)
    }
}
