/*
 * Renders an ActionInfo as a text row with an optional icon inside a FastAdapter form list. The
 * item supplies its layout and type id, and getViewHolder binds the inflated view. On each bind,
 * TextInfoViewHolder copies the model's text, size, gravity, horizontal padding and image into the
 * views.
 */
package app.pager

import app.res.DrawableResolver
import android.util.TypedValue
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.loadup.ActionInfo
import app.ui.binding.LabelIconBinding
import app.ui.loadDrawable
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.items.ModelAbstractItem
import com.ixrozo.norvano.R
import com.ixrozo.norvano.fragments.IFieldsFormModelItem
import com.ixrozo.norvano.setGoneWhen

/**
 * model item for an information view inside form recycler view
 */
class TextInfoFormItem(model: ActionInfo) : ModelAbstractItem<ActionInfo, RecyclerView.ViewHolder>(model), IFieldsFormModelItem {

    override fun getViewHolder(v: View): RecyclerView.ViewHolder {
        return TextInfoViewHolder(LabelIconBinding.bind(v))
    }

    /**
     * FastAdapter uses this id to tell item types apart when it reuses views.
     */
    override val type: Int
        get() = R.id.fastadapter_label_icon_item_id

    override val layoutRes: Int
        get() = R.layout.item_label_icon

    class TextInfoViewHolder(private val binding: LabelIconBinding) :
        FastAdapter.ViewHolder<TextInfoFormItem>(binding.root) {

        override fun bindView(item: TextInfoFormItem, payloads: List<Any>) {
            val actionInfo: ActionInfo = item.model
            binding.label.text = actionInfo.text.trim()
            // Text is trimmed and its size is read as sp.
            binding.label.setTextSize(TypedValue.COMPLEX_UNIT_SP, actionInfo.textSize)
            binding.label.gravity = actionInfo.textGravity
            // Only left and right padding come from the model; top and bottom keep the layout's
            // values.
            binding.label.setPadding(
                actionInfo.horizontalPadding, binding.label.paddingTop,
                actionInfo.horizontalPadding, binding.label.paddingBottom
            )
            // Visibility depends on whether imageRes resolves to a drawable. The drawable is
            // resolved again below to set it, and when none resolves, the image view is not
            // updated.
            binding.icon.setGoneWhen(actionInfo.imageRes?.let { DrawableResolver.getDrawable(itemView.context, it) } == null)
            actionInfo.imageRes?.let { DrawableResolver.getDrawable(itemView.context, it) }?.let { drawable ->
                binding.icon.setImageDrawable(drawable)
            }
        }

        override fun unbindView(item: TextInfoFormItem) {
            // no op
        }
    }
}
