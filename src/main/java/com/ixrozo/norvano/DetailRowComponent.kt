package com.ixrozo.norvano

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A model that knows how it is shown as a list row: its view type, its layout, how its view
 * holder is made and how it fills one.
 */
abstract class DetailRowComponent<VH : RecyclerView.ViewHolder> {
    abstract fun getRowType(): Int
    abstract fun getRowLayoutId(): Int
    abstract fun createViewHolder(v: View): VH
    open fun bindViewHolder(viewHolder: VH, payloads: List<Any?>) {}
}
