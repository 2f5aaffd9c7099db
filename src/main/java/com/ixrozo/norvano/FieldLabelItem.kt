/*
 * Builds a FastAdapter row that shows a field's name and sets the row's top margin, given in dp,
 * each time the row is bound.
 */
package com.ixrozo.norvano

import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.model2.FieldModel
import app.ui.binding.SingleTextBinding
import com.mikepenz.fastadapter.items.AbstractItem

/**
 * The label row above a field of the steps screen: the field's name,
 * topMargin dp below the row before it.
 */
class FieldLabelItem(
    private val field: FieldModel,
    private val topMargin: Int = 0
) : AbstractItem<FieldLabelItem.LabelViewHolder>() {

    /**
     * The view type equals the layout id, so rows sharing this layout recycle one another's views,
     * which is why the margin is set again on every bind.
     */
    override val type: Int get() = R.layout.single_text_view

    override val layoutRes: Int get() = R.layout.single_text_view

    override fun getViewHolder(v: View): LabelViewHolder = LabelViewHolder(SingleTextBinding.bind(v))

    override fun bindView(holder: LabelViewHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)
        holder.label.text = field.fieldName
        // If the parent's params carry no margins, the row keeps its existing height and margin.
        val params = holder.itemView.layoutParams as? ViewGroup.MarginLayoutParams ?: return
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        // Density scaling, then truncation: 12 dp at density 2.5 gives 30 px, and the default 0
        // clears a margin left by a recycled view.
        params.topMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, topMargin.toFloat(), holder.itemView.resources.displayMetrics).toInt()
        holder.itemView.layoutParams = params
    }

    class LabelViewHolder(binding: SingleTextBinding) : RecyclerView.ViewHolder(binding.root) {
        val label = binding.text
    }
}
