/*
 * Renders a BlockParcelSection as a section header row in a FastAdapter list. The adapter asks for
 * a ViewHolder over the inflated title_item layout, then calls bindView. bindView picks the
 * background color, title and which views are visible from the section type. Ready sections go to
 * bindReadyState, which switches between a flag prompt and a normal header depending on the
 * flagged value. The checkbox state is then set from allChecked for every section type.
 */
package com.ixrozo.norvano.fragments

import android.view.View
import app.ui.binding.CheckableRowBinding
import com.ixrozo.norvano.ColorUtils
import com.ixrozo.norvano.R
import com.ixrozo.norvano.ResourceUtils
import com.ixrozo.norvano.setGoneWhen
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.items.ModelAbstractItem
import com.ixrozo.norvano.getLocalizedString

class BlockParcelsSectionHeaderViewModel(model: BlockParcelSection) :
        ModelAbstractItem<BlockParcelSection, BlockParcelsSectionHeaderViewModel.ViewHolder>(model) {
    /**
     * FastAdapter uses this id as the view type, so rows of this kind only reuse holders built for
     * the title_item layout.
     */
    override val type: Int get() {
        return R.id.cell_group_title
    }

    override val layoutRes: Int get() {
        return R.layout.title_item
    }

    override fun getViewHolder(v: View): ViewHolder {
        return ViewHolder(CheckableRowBinding.bind(v))
    }

    class ViewHolder(val binding: CheckableRowBinding) : FastAdapter.ViewHolder<BlockParcelsSectionHeaderViewModel>(binding.root) {
        override fun bindView(item: BlockParcelsSectionHeaderViewModel, payloads: List<Any>) {

            val model = item.model
            when (model.sectionType) {
                BlockParcelSection.SectionType.Completed,
                BlockParcelSection.SectionType.InProgress,
                BlockParcelSection.SectionType.Other -> {
                    // These three types show only the title on the section type's color; checkbox,
                    // icon and detail views are hidden.
                    itemView.setBackgroundColor(model.sectionType.getIconColor())
                    binding.apply {
                        titleView.text = model.sectionType.label
                        checkBox.setGoneWhen(true)
                        iconView.setGoneWhen(true)
                        detailView.setGoneWhen(true)
                    }
                }

                BlockParcelSection.SectionType.Ready -> bindReadyState(model.flagged, model)

                else -> {
                }
            }
            // This runs after the branch for every section type, including those whose checkbox
            // was just hidden.
            binding.checkBox.isChecked = model.allChecked
        }

        override fun unbindView(item: BlockParcelsSectionHeaderViewModel) {
        }

        /**
         * When canFlag is true, the title is the localized flag string on NorvanoBlue at 0.90
         * alpha, and only the detail view is shown. Otherwise the row uses the section type's
         * label and color. The checkbox shows only when the section is selectable, and the icon
         * only when it is partial. For example, selectable=true and partial=false gives a visible
         * checkbox and a hidden icon.
         */
        fun bindReadyState(canFlag: Boolean, parcelSection: BlockParcelSection) = binding.run {
            titleView.text = if (canFlag) getLocalizedString(R.string.flag) else parcelSection.sectionType.label

            when {
                canFlag -> {
                    itemView.apply { setBackgroundColor(ColorUtils.resolveColorWithAlpha(context, R.color.NorvanoBlue, 0.90f)) }
                    checkBox.setGoneWhen(true)
                    iconView.setGoneWhen(true)
                    detailView.setGoneWhen(false)
                }
                else -> {
                    itemView.setBackgroundColor(parcelSection.sectionType.getIconColor())
                    checkBox.setGoneWhen(!parcelSection.selectable)
                    iconView.setGoneWhen(!parcelSection.partial)
                    detailView.setGoneWhen(true)
                }
            }
        }
    }
}
