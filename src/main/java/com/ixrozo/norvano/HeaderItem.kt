/*
 * A list header item for a field group, with a title label and a checkbox. Mode 0 shows the field
 * name on the primary background. Any other mode shows a fixed string on the secondary background
 * and passes mode > 0 to setGoneWhen for the checkbox.
 */
package com.ixrozo.norvano

import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.CheckBoxItemBinding
import com.mikepenz.fastadapter.items.AbstractItem
import app.model2.FieldModel

class HeaderItem(field: FieldModel, val mode: Int) : AbstractItem<HeaderItem.ViewHolder>(){

    // Mode 0 shows the field's name; any other mode shows a secondary header.
    private var title: String = when(mode){
        0 -> field.fieldName
        else -> getString(R.string.unassigned)
    }

    /**
     * This is read only in bindView, so assigning it does not change a view that is already bound
     * until the item is rebound.
     */
    var checked = false

    override val layoutRes: Int
        get() = R.layout.check_box_item
    override val type: Int
        get() = R.id.field_input_header

    override fun bindView(holder: ViewHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)
        // Colour resources are loaded as drawables through the application context, not the
        // holder's context.
        holder.itemView.background = ContextCompat.getDrawable(App.appContext, when(mode){
            0 -> R.color.section_header_background
            else -> R.color.section_header_secondary_background
        })

        with(holder.binding){
            labelText.setTextOrHide(title)
            // The checkbox first copies the label's visibility, and then the mode check is applied
            // on top of that through setGoneWhen.
            checkBox.visibility = labelText.visibility
            checkBox.isChecked = checked
            checkBox.setGoneWhen(mode > 0)
        }
    }

    override fun getViewHolder(v: View): ViewHolder = ViewHolder(CheckBoxItemBinding.bind(v))

    class ViewHolder(val binding: CheckBoxItemBinding): RecyclerView.ViewHolder(binding.root)
}
