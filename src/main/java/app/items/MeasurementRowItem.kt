/*
 * Binds a bulk wine figure row and, since holders are recycled, undoes on each bind whatever a
 * placeholder row changed: the holder records the layout's own height, background and key colours
 * when it is created, and bindView applies either the item's explicit values or those defaults.
 */
package app.items

import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.recyclerview.widget.RecyclerView
import app.additions.ElementItem
import com.ixrozo.norvano.R
import com.mikepenz.fastadapter.items.AbstractItem
import theme.ColorResolver

/**
 * One row of a bulk wine's figures: a name with its value (a composition share, an allergen, an
 * addition with its rate). An explicit height, background and text colour make it a placeholder
 * row.
 */
class MeasurementRowItem(
    private val height: Int? = null,
    @ColorRes private val backgroundColor: Int? = null,
    @ColorRes private val textColor: Int? = null,
    val elementData: ElementItem
) : AbstractItem<MeasurementRowItem.ViewHolder>() {

    /**
     * Type and layout share one id, so every row of this class draws from one recycled view pool.
     */
    override val type: Int get() = R.layout.measurement_row_item
    override val layoutRes: Int get() = R.layout.measurement_row_item

    override fun getViewHolder(v: View) = ViewHolder(v)

    override fun bindView(holder: ViewHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)
        holder.key.text = elementData.key
        holder.value.text = elementData.valueStr
        holder.itemView.minimumHeight = height ?: holder.defaultMinHeight
        if (backgroundColor != null) {
            holder.itemView.setBackgroundColor(ColorResolver.resolve(backgroundColor))
        } else {
            // A fresh drawable from the stored constant state keeps rows from sharing one drawable
            // instance; when the layout had no background, this sets none.
            holder.itemView.background = holder.defaultBackground?.newDrawable()
        }
        if (textColor != null) {
            holder.key.setTextColor(ColorResolver.resolve(textColor))
        } else {
            // Only the key's colour changes; the value text keeps the layout's.
            holder.key.setTextColor(holder.defaultKeyColors)
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val key: TextView = view.findViewById(R.id.measurement_key)
        val value: TextView = view.findViewById(R.id.measurement_value)
        val defaultMinHeight = view.minimumHeight
        val defaultBackground = view.background?.constantState
        val defaultKeyColors = key.textColors
    }
}
