/*
 * A FastAdapter list item whose model is a CharSequence, shown in the text_item layout. Its
 * ViewHolder copies the text, selectability, line spacing and size from the item on every bind, so
 * one holder can be reused for items with different styling.
 */
package com.ixrozo.norvano.fragments.newFruitProcess

import android.view.View
import app.ui.binding.TextItemBinding
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.items.ModelAbstractItem
import com.ixrozo.norvano.R
import app.ui.setTextSizeSp

/**
 * lineSpacing is extra spacing added between lines, and null means none; textSize is applied in
 * sp.
 */
class TextViewItemView(content: CharSequence, private val textSize:Int, override var isSelectable:Boolean, private val lineSpacing: Int?) : ModelAbstractItem<CharSequence, TextViewItemView.ViewHolder>(content)  {
    override val type : Int get() = R.id.text_view_item_view
    override val layoutRes: Int get() = R.layout.text_item

    override fun getViewHolder(v: View) : ViewHolder = ViewHolder(TextItemBinding.bind(v))

    inner class ViewHolder(private val binding: TextItemBinding) : FastAdapter.ViewHolder<IItem<*>>(binding.root) {
        override fun bindView(item: IItem<*>, payloads: List<Any>) {
            // The cast relies on this holder only being created for this item type through
            // getViewHolder and the item's type id.
            bindItem(item as TextViewItemView, payloads)
        }

        fun bindItem(
            item: TextViewItemView,
            payloads: List<Any>
        ) {
            // text and styling both come from the bound item
            binding.titleText.text = item.model
            binding.titleText.setTextIsSelectable(item.isSelectable)
            // A multiplier of 1 keeps the normal line height, so a lineSpacing of 4 adds exactly 4
            // to each line.
            binding.titleText.setLineSpacing(item.lineSpacing?.toFloat() ?: 0f, 1f)
            binding.titleText.setTextSizeSp(item.textSize)
        }

        override fun unbindView(item: IItem<*>) {
            unbindItem(item as TextViewItemView)
        }

        fun unbindItem(item: TextViewItemView) {
        }
    }
}
