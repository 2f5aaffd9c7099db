package com.ixrozo.norvano.fragments

import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.View
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.ixrozo.norvano.App
import com.ixrozo.norvano.R
import app.ui.binding.ContentSizedTextBinding
import com.mikepenz.fastadapter.items.AbstractItem

/**
 * A header row whose title is hidden when blank. textSize is in sp and paddingTop in dp.
 */
class Header(
    title: CharSequence,
    background: Drawable? = null,
    private val textSize: Float = 18.0f,
    private val paddingTop: Int = 20,
    @ColorRes
    private val backgroundColor: Int? = null
) : AbstractItem<Header.ViewHolder>(), IFieldsFormModelItem
{
    private var title : CharSequence = title

    /** A section header titled by its group, with [padding] above it. */
    constructor(group: CharSequence, brandId: Int?, padding: Int, headerMargin: Int?) : this(group, paddingTop = padding)

    /** A header with no text size or colour of its own, only its top padding. */
    constructor(title: CharSequence, background: Drawable?, topPadding: Int) : this(title, background, paddingTop = topPadding)

    /** A header padded above, placed under the page's header margin. */
    constructor(title: CharSequence, background: Drawable?, padding: Int, topMargin: Int?) : this(title, background, paddingTop = padding)
    private val background : Drawable? = background

    /** A blank spacer header, [height] tall. */
    constructor(title: String, height: Int) : this(title, paddingTop = height)

    /** A header with only its top padding. */
    constructor(title: CharSequence, topPadding: Int) : this(title, paddingTop = topPadding)

    /** Gives the header the fixed identifier that marks it among the adapter's items. */
    fun withId(id: Long): Header = apply { identifier = id }

    /** Defines the view type. */
    override val type: Int get() = R.id.item_header
    override val layoutRes: Int get() =  R.layout.content_sized_text

    override fun bindView(viewHolder: ViewHolder, payloads: List<Any>) {
        super.bindView(viewHolder, payloads)

        viewHolder.binding.textView.text = title
        viewHolder.binding.textView.visibility = if (title.isBlank()) View.GONE else View.VISIBLE

        // Only the top padding is converted from dp, e.g. 20dp at density 3.0 gives 60px. The
        // other sides keep their current values.
        viewHolder.itemView.setPadding(viewHolder.itemView.paddingLeft, App.appContext.resources?.let { TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, paddingTop.toFloat(), it.displayMetrics).toInt() } ?: paddingTop, viewHolder.itemView.paddingRight, viewHolder.itemView.paddingBottom)
        // Background and colour are reapplied on every bind because holders are reused. A given
        // colour overrides the drawable.
        viewHolder.itemView.background = background
        backgroundColor?.let { viewHolder.itemView.setBackgroundColor(ContextCompat.getColor(viewHolder.itemView.context, it)) }
        viewHolder.binding.textView.textSize = textSize


    }

    // Applies the same background, colour and text size when the holder is created.
    override fun getViewHolder(v: View): ViewHolder {
        val viewHolder = ViewHolder(ContentSizedTextBinding.bind(v))
        viewHolder.itemView.background = background
        backgroundColor?.let { viewHolder.itemView.setBackgroundColor(ContextCompat.getColor(viewHolder.itemView.context, it)) }
        viewHolder.binding.textView.textSize = textSize
        return viewHolder
    }

    class ViewHolder(val binding : ContentSizedTextBinding) : RecyclerView.ViewHolder(binding.root)
}
