/*
 * Wraps a SearchFilter as a FastAdapter list row whose holder shows the filter label and its
 * current value with a tinted end icon. FastAdapter creates the holder through getViewHolder from
 * the inflated layout, then calls bindView, which routes the model into bindField. Anything using
 * FieldRenderer can also call that same bindField directly.
 */
package app.model2

import com.mikepenz.fastadapter.FastAdapter
import android.view.View
import android.widget.TextView
import app.ui.binding.TwoLineItemBinding
import com.ixrozo.norvano.getTintedDrawable
import com.mikepenz.fastadapter.items.ModelAbstractItem

class FilterRowItem(model: SearchFilter):ModelAbstractItem<SearchFilter, FilterRowItem.FilterRowViewHolder>(model) {

    override fun getViewHolder(v: View): FilterRowViewHolder {
        return FilterRowViewHolder(TwoLineItemBinding.bind(v))
    }



    override val layoutRes: Int
        get() = 2131493053
    /**
     * Computed from sortOrder on every read. Assigned values are discarded, so the id always
     * follows the model.
     */
    override var identifier: Long
        get() = model.sortOrder.toLong()
        set(_) {}

    override val type: Int
        get() = 2131296338

    class FilterRowViewHolder(binding: TwoLineItemBinding) : FastAdapter.ViewHolder<FilterRowItem>(binding.root),
        FieldRenderer {
        private var label: TextView = binding.titleText
        private var valueView: TextView = binding.subtitleText

        override fun bindField(field: FieldModel, animate: Boolean) {
            // Fields that are not a SearchFilter leave the row as it was.
            val filter = field as? SearchFilter ?: return
            label.text = filter.label
            // Search types show the chosen search result and pick lists show the first selected
            // value. Other types clear the value text, and below they also clear its end icon.
            valueView.text = when (filter.fieldType) {
                FieldType.LiveSearch, FieldType.QuickSearch -> filter.searchResult?.name
                FieldType.PickList -> filter.selectedValues.firstOrNull()?.name
                else -> null
            }
            val imgRes = when (filter.fieldType) {
                FieldType.LiveSearch,
                FieldType.QuickSearch -> 2131165665
                FieldType.PickList -> 2131165575
                else -> null
            }
            valueView.setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                imgRes?.let { it.getTintedDrawable(2131035400) }, null
            )
        }

        override fun bindView(item: FilterRowItem, payloads: List<Any>) {
            bindField(item.model!!)
        }

        override fun unbindView(item: FilterRowItem) {
        }
    }
}
