package com.ixrozo.norvano

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.items.AbstractItem

/**
 * A model that knows how it is shown as a list row: its view type, its layout, how its view
 * holder is made and how it fills one. The block's bookings tab adds the models to its adapter
 * as they are, so each is a list item too.
 */
abstract class DetailRowComponent<VH : RecyclerView.ViewHolder> : AbstractItem<VH>() {
    abstract fun getRowType(): Int
    abstract fun getRowLayoutId(): Int
    abstract fun createViewHolder(v: View): VH
    open fun bindViewHolder(viewHolder: VH, payloads: List<Any?>) {}

    override val type: Int get() = getRowType()
    override val layoutRes: Int get() = getRowLayoutId()
    override fun getViewHolder(v: View): VH = createViewHolder(v)
    override fun bindView(holder: VH, payloads: List<Any>) {
        super.bindView(holder, payloads)
        bindViewHolder(holder, payloads)
    }
}
