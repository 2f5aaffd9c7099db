/*
 * A FastAdapter list item for a large title with an optional subtitle, an optional background
 * drawable and a top padding given in dp. bindView fills both text views through setTextOrHide,
 * converts and applies the top padding while keeping the other sides, then sets the background.
 * getViewHolder wraps the inflated layout in its binding.
 */
package com.ixrozo.norvano.fragments

import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.ixrozo.norvano.App
import com.ixrozo.norvano.R
import com.ixrozo.norvano.setTextOrHide
import app.ui.binding.TwoTextBinding6
import com.mikepenz.fastadapter.items.AbstractItem

class BigTitleHeader(private var title: CharSequence, private val subtitle: CharSequence?, private val background: Drawable? = null, private val paddingTop: Int = 20) : AbstractItem<BigTitleHeader.ViewHolder>() {
    override val layoutRes: Int get() = R.layout.big_title_header
    /**
     * The type id lets the adapter hand this item only views recycled from the same layout.
     */
    override val type: Int get() = R.id.big_heading
    override fun bindView(
        viewHolder: ViewHolder,
        payloads: List<Any>
    ) {
        super.bindView(viewHolder, payloads)
        viewHolder.binding.firstTextView.setTextOrHide(title)
        viewHolder.binding.secondTextView.setTextOrHide(subtitle)

        // Top padding is given in dp and converted to pixels when resources are available
        viewHolder.itemView.setPadding(
            viewHolder.itemView.paddingLeft,
            App.compositionRoot.resources?.let { TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, paddingTop.toFloat(), it.displayMetrics).toInt() } ?: paddingTop,
            viewHolder.itemView.paddingRight,
            viewHolder.itemView.paddingBottom
        )

        // The background is assigned on every bind, so a null value clears one left on a recycled
        // view.
        viewHolder.itemView.background = background
    }

    override fun getViewHolder(v: View): ViewHolder {
        return ViewHolder(TwoTextBinding6.bind(v))
    }

    class ViewHolder(val binding: TwoTextBinding6) :
        RecyclerView.ViewHolder(binding.root)
}
