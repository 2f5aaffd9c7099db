/*
 * Defines a FastAdapter list row that shows an icon next to a title, using the image_button_row
 * layout. The drawable is looked up once, when the item is built. bindView then sets it, tints the
 * icon and the title text with the same color resource, and shows or hides the trailing button and
 * separator together.
 */
package com.ixrozo.norvano

import android.view.View
import androidx.annotation.DrawableRes
import androidx.recyclerview.widget.RecyclerView
import com.ixrozo.norvano.fragments.IFieldsFormModelItem
import app.ui.binding.ImageButtonRowBinding
import app.ui.setTextViewColorRes
import app.ui.tintImage
import com.mikepenz.fastadapter.items.AbstractItem
import app.res.DrawableResolver

class ActionButtonCell(
    private var title: CharSequence,
    @DrawableRes iconRes: Int,
    private val scanVisible: Boolean = true,
    private var iconColor: Int = R.color.steel
) : AbstractItem<ActionButtonCell.ActionButtonViewHolder>(), IFieldsFormModelItem {

    class ActionButtonViewHolder(
        val binding: ImageButtonRowBinding
    ) : RecyclerView.ViewHolder(binding.root)

    override val layoutRes: Int
        get() = R.layout.image_button_row
    override val type: Int
        get() =  R.id.item_actionbutton

    /**
     * This runs once at construction through the application context, so every later bind reuses
     * this one drawable.
     */
    private val icon = DrawableResolver.getDrawable(App.appContext, iconRes)

    override fun getViewHolder(v: View)= ActionButtonViewHolder(ImageButtonRowBinding.bind(v))

    override fun bindView(viewHolder: ActionButtonViewHolder, payloads: List<Any>) {
        super.bindView(viewHolder, payloads)
        with(viewHolder.binding) {
            contentImage.setImageDrawable(icon)
            contentImage.tintImage(iconColor)
            contentTitle.text = title
            contentTitle.setTextViewColorRes(iconColor)
            // The button and the separator below both read the same scanVisible flag, so their
            // visibility always matches.
            deleteAttachmentButton.setGoneWhen(scanVisible)
            seperatorView4.setGoneWhen(scanVisible)
        }
    }
}
