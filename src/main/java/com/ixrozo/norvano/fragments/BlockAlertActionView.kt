/*
 * A FastAdapter list item that shows one title in a button-row layout. bindView sets the text,
 * getViewHolder wraps the view in its binding, and the item itself attaches no click handling.
 */
package com.ixrozo.norvano.fragments

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.ixrozo.norvano.R
import app.ui.binding.ButtonRowBinding2
import com.mikepenz.fastadapter.items.AbstractItem

class BlockAlertActionView(private var title: CharSequence) : AbstractItem<BlockAlertActionView.ViewHolder>() {
    override val layoutRes: Int get() = R.layout.block_alert_action
    /**
     * The type id keeps recycled views of this layout apart from other item kinds.
     */
    override val type: Int get() = R.id.block_alert_action
    override fun bindView(
        viewHolder: ViewHolder,
        payloads: List<Any>
    ) {
        super.bindView(viewHolder, payloads)
        viewHolder.binding.textView.text = title
    }

    override fun getViewHolder(v: View): ViewHolder {
        return ViewHolder(ButtonRowBinding2.bind(v))
    }

    class ViewHolder(val binding: ButtonRowBinding2) : RecyclerView.ViewHolder(binding.root)
}
