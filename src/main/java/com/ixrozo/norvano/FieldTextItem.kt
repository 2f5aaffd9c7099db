/*
 * A FastAdapter list item that shows a field's instructions in one text view. On each bind it
 * clears that view's selected state and sets it again two seconds later.
 */
package com.ixrozo.norvano

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.SimpleTextBinding
import com.mikepenz.fastadapter.items.AbstractItem
import app.model2.FieldModel

class FieldTextItem(field: FieldModel) : AbstractItem<FieldTextItem.ViewHolder>() {
    private var text: String = field.fieldInstructions

    override val layoutRes: Int
        get() = R.layout.simple_text
    override val type: Int
        get() = R.id.field_input_text

    override fun bindView(holder: ViewHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)
        with(holder.binding.messageText){
            setTextOrHide(this@FieldTextItem.text)
            isSelected = false
            // The action is posted on the view itself, so it runs on the main thread 2000 ms after
            // the bind.
            postDelayed({
                isSelected = true
            }, 2000)
        }
    }

    override fun getViewHolder(v: View): ViewHolder = ViewHolder(SimpleTextBinding.bind(v))

    class ViewHolder(val binding: SimpleTextBinding): RecyclerView.ViewHolder(binding.root)
}
