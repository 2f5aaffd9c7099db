package com.ixrozo.norvano.fragments

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.ixrozo.norvano.R
import app.ui.binding.ButtonRowBinding2
import items.BaseFieldItem

/**
 * List row that shows only a title, bound to the block_alert_action layout.
 */
class BlockAlertActionView(private var title: CharSequence) : BaseFieldItem<BlockAlertActionView.ViewHolder>() {
    override fun getLayoutRes() = R.layout.block_alert_action
    /**
     * Every instance returns the same item id, so all rows of this type share one id.
     */
    override fun getItemId() = R.id.block_alert_action
    override fun bindViewHolder(
        viewHolder: ViewHolder,
        payloads: MutableList<Any>
    ) {
        super.bindViewHolder(viewHolder, payloads)
        viewHolder.binding.textView.text = title
    }

    override fun createViewHolder(v: View): ViewHolder {
        return ViewHolder(ButtonRowBinding2.bind(v))
    }

    class ViewHolder(val binding: ButtonRowBinding2) : RecyclerView.ViewHolder(binding.root)
}
