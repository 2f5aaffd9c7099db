/*
 * Renders a collapsible section header for a FastAdapter list, holding its title string as the
 * model. The view holder binds the title and applies the expanded or collapsed look instantly on
 * bind. updateExpandState can also animate the same change over 180 ms. Expanded sections get a
 * gray background with a primary-colored label and icon, collapsed ones the reverse, and the arrow
 * icon turns 180 degrees when expanded.
 */
package com.ixrozo.norvano.activity

import android.view.View
import androidx.core.content.ContextCompat
import com.ixrozo.norvano.R
import com.ixrozo.norvano.animateBackgroundColorRes
import com.ixrozo.norvano.animateImageTint
import com.ixrozo.norvano.animateTextColor
import com.ixrozo.norvano.fragments.IFieldsFormModelItem
import app.ui.binding.IconTextRowBinding
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.expandable.items.ModelAbstractExpandableItem

class CollapsibleSectionItem(title: String) : ModelAbstractExpandableItem<String, CollapsibleSectionItem.CollapsibleSectionViewHolder>(title), IFieldsFormModelItem {

    class CollapsibleSectionViewHolder(private val binding: IconTextRowBinding) :
        FastAdapter.ViewHolder<CollapsibleSectionItem>(binding.root) {

        override fun bindView(item: CollapsibleSectionItem, payloads: List<Any>) {
            binding.label.text = item.model
            // Binding never animates, so a recycled row shows its current state at once instead of
            // replaying a transition.
            updateExpandState(item.isExpanded, false)
        }

        override fun unbindView(item: CollapsibleSectionItem) {

        }

        /**
         * For a given isExpanded, both branches end in the same rotation and colors, so animated
         * and instant updates leave the row looking identical.
         */
        fun updateExpandState(isExpanded: Boolean, isAnimated: Boolean) {
            val deg = if (isExpanded) -180f else 0f
            if (isAnimated) {
                binding.icon.animate()
                    .rotation(deg)
                    .setDuration(180)
                    .start()

                binding.container.animateBackgroundColorRes(
                    if (isExpanded) R.color.darker_gray else R.color.colorPrimary,
                    duration = 180
                )
                binding.label.animateTextColor(
                    if (isExpanded) R.color.colorPrimary else R.color.darker_gray,
                    duration = 180
                )
                // The tint runs from the previous state's color to the new one; e.g. when
                // expanding it goes from darker_gray to colorPrimary.
                binding.icon.animateImageTint(
                    if (isExpanded) R.color.darker_gray else R.color.colorPrimary,
                    if (isExpanded) R.color.colorPrimary else R.color.darker_gray,
                    duration = 180
                )
            } else {
                binding.icon.rotation = deg

                // A color resource is loaded as a drawable so it can be set directly as the
                // background.
                binding.container.background = ContextCompat.getDrawable(
                    itemView.context,
                    if (isExpanded) R.color.darker_gray else R.color.colorPrimary
                )
                binding.label.setTextColor(
                    ContextCompat.getColor(
                        itemView.context,
                        if (isExpanded) R.color.colorPrimary else R.color.darker_gray
                    )
                )
                binding.icon.setColorFilter(
                    ContextCompat.getColor(
                        itemView.context,
                        if (isExpanded) R.color.colorPrimary else R.color.darker_gray
                    )
                )
            }
        }
    }

    override fun getViewHolder(v: View): CollapsibleSectionViewHolder {
        return CollapsibleSectionViewHolder(IconTextRowBinding.bind(v))
    }

    override val type: Int get() {
        return R.id.collapsible_section_item
    }

    override val layoutRes: Int get() {
        return R.layout.icon_text_row
    }

    /**
     * True lets the adapter's expandable support toggle this section when it is clicked.
     */
    override val isAutoExpanding: Boolean
        get() = true
}
