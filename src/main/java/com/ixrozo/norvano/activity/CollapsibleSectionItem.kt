package com.ixrozo.norvano.activity

import android.view.View
import androidx.core.content.ContextCompat
import com.ixrozo.norvano.R
import com.ixrozo.norvano.animateBackgroundColorRes
import com.ixrozo.norvano.animateDrawableTint
import com.ixrozo.norvano.animateTextColor
import com.ixrozo.norvano.fragments.IFieldsFormModelItem
import app.ui.binding.IconTextRowBinding
import com.mikepenz.fastadapter.FastAdapter

/**
 * Header row for a collapsible section in a fields form.
 */
class CollapsibleSectionItem(title: String) : p7.b_2(title), IFieldsFormModelItem {

    class CollapsibleSectionViewHolder(private val binding: IconTextRowBinding) :
        FastAdapter.ViewHolder<CollapsibleSectionItem>(binding.root) {

        /**
         * Applied without animation, so a recycled row shows the current state immediately instead
         * of animating from whatever state it last held.
         */
        override fun bindView(item: CollapsibleSectionItem, payloads: List<Any>) {
            binding.collapsibleSectionHeaderTitleLabel.text = item.model
            updateExpandState(item.isExpanded, false)
        }

        override fun unbindView(item: CollapsibleSectionItem) {

        }

        /**
         * Expanded means the icon is rotated -180°, the background is darker_gray, and the title
         * and icon are colorPrimary. Collapsed uses the opposite colours and 0°. The animated and
         * instant branches must be kept in step.
         */
        fun updateExpandState(isExpanded: Boolean, isAnimated: Boolean) {
            val deg = if (isExpanded) -180f else 0f
            if (isAnimated) {
                binding.collapsibleSectionHeaderExpandIcon.animate()
                    .rotation(deg)
                    .setDuration(180)
                    .start()

                binding.collapsibleSectionHeaderMainWrapper.animateBackgroundColorRes(
                    if (isExpanded) R.color.darker_gray else R.color.colorPrimary,
                    duration = 180
                )
                binding.collapsibleSectionHeaderTitleLabel.animateTextColor(
                    if (isExpanded) R.color.colorPrimary else R.color.darker_gray,
                    duration = 180
                )
                // The second colour matches the tint that the non-animated branch applies for the
                // same state.
                binding.collapsibleSectionHeaderExpandIcon.animateDrawableTint(
                    if (isExpanded) R.color.darker_gray else R.color.colorPrimary,
                    if (isExpanded) R.color.colorPrimary else R.color.darker_gray,
                    duration = 180
                )
            } else {
                binding.collapsibleSectionHeaderExpandIcon.rotation = deg

                binding.collapsibleSectionHeaderMainWrapper.background = ContextCompat.getDrawable(
                    itemView.context,
                    if (isExpanded) R.color.darker_gray else R.color.colorPrimary
                )
                binding.collapsibleSectionHeaderTitleLabel.setTextColor(
                    ContextCompat.getColor(
                        itemView.context,
                        if (isExpanded) R.color.colorPrimary else R.color.darker_gray
                    )
                )
                binding.collapsibleSectionHeaderExpandIcon.setColorFilter(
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

    override fun r0(): Boolean {
        return true
    }
}
