package app.vessel

import app.model2.StepsRowViewHolder2
import app.pager.SectionHeaderItem
import com.ixrozo.norvano.activity.CollapsibleSectionItem
import com.ixrozo.norvano.fragments.common.IBaseFieldGroup
import com.mikepenz.fastadapter.IItem

// The form rows' and groups' members under the names the section form screen calls them by.
fun IBaseFieldGroup.fieldCount(): Int = getSize()
fun IBaseFieldGroup.spanAt(index: Int): Int = getFieldIndexAt(index)
fun IItem<*>.getTag(): Any? = tag
fun SectionHeaderItem.HeaderViewHolder.getActionButton() = actionButton
fun StepsRowViewHolder2.getSwitchContainer() = switchContainer
fun StepsRowViewHolder2.getPicklistContainer() = picklistContainer
fun StepsRowViewHolder2.isChecked(): Boolean = isChecked
fun StepsRowViewHolder2.setChecked(checked: Boolean) {
    isChecked = checked
}
fun CollapsibleSectionItem.CollapsibleSectionViewHolder.setExpanded(expanded: Boolean, animated: Boolean) =
    updateExpandState(expanded, animated)
