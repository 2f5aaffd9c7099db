/*
 * A FastAdapter list row that shows a text label beside an icon, with both tinted by one colour
 * resource. The adapter inflates the icon_label layout and wraps it in an IconTextHolder through
 * its view binding. Each time the row is bound, bindView fills the icon and label from the
 * constructor values.
 */
package app.forms

import android.view.View
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.items.AbstractItem
import app.ui.binding.IconLabelBinding
import app.ui.loadDrawable
import app.ui.setTextViewColorRes
import app.ui.tintImage
import com.ixrozo.norvano.R
import com.ixrozo.norvano.fragments.IFieldsFormModelItem

class IconTextItem(
    private var text: String,
    @DrawableRes private var iconResId: Int,
    @ColorRes private var tintColor: Int = R.color.black
) :
    AbstractItem<IconTextItem.IconTextHolder>(), IFieldsFormModelItem {

    class IconTextHolder(val binding: IconLabelBinding) : RecyclerView.ViewHolder(binding.root)

    override val type: Int get() = R.id.iconTextItem

    /** Gives the row the fixed identifier that marks it among the adapter's items. */
    fun withId(id: Long): IconTextItem = apply { identifier = id }

    override val layoutRes: Int get() = R.layout.icon_label

    override fun getViewHolder(
        v: View
    ): IconTextHolder {
        return IconTextHolder(v.let(IconLabelBinding::bind))
    }


    override fun bindView(holder: IconTextHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)
        // When loadDrawable yields null, setImageDrawable is skipped, so the icon keeps whatever
        // drawable it already shows and is still tinted below.
        loadDrawable(iconResId)?.let { holder.binding.icon.setImageDrawable(it) }
        holder.binding.label.text = this.text
        holder.binding.icon.tintImage(tintColor)
        holder.binding.label.setTextViewColorRes(tintColor)
    }


}
