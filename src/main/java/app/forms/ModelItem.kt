/*
 * Adapter item for FastAdapter lists that shows one WineLoadTopBar as a framed image. The adapter
 * uses type and layoutRes to inflate framed_image, getViewHolder wraps that view in its binding,
 * and bindView copies the model's image resource and alpha onto it.
 */
package app.forms

import android.view.View
import com.mikepenz.fastadapter.FastAdapter
import app.res.DrawableResolver
import com.mikepenz.fastadapter.items.ModelAbstractItem
import app.loadup.WineLoadTopBar
import app.ui.binding.FramedImageBinding
import com.ixrozo.norvano.R
import com.ixrozo.norvano.fragments.IFieldsFormModelItem

class ModelItem(model: WineLoadTopBar) : ModelAbstractItem<WineLoadTopBar?, ModelItem.ViewHolder>(model), IFieldsFormModelItem {

    override val type: Int get() {
        return R.id.image_id
    }

    override val layoutRes: Int get() {
        return R.layout.framed_image
    }

    override fun getViewHolder(itemView: View): ViewHolder {
        val binding = FramedImageBinding.bind(itemView)
        return ViewHolder(binding)
    }

    class ViewHolder(val binding: FramedImageBinding)
        : FastAdapter.ViewHolder<ModelItem>(binding.root) {

        override fun bindView(item: ModelItem, payloads: List<Any>) {
            binding.bindItem(item, payloads)
        }

        override fun unbindView(item: ModelItem) {
            binding.onUnbindItem(item)
        }

        /**
         * Payloads are ignored, so a partial update redraws the item in full. When the resource
         * resolves to no drawable, the image view keeps whatever it showed before. Alpha is set on
         * the frame, so it fades the frame together with the image inside it.
         */
        fun FramedImageBinding.bindItem(item: ModelItem, payloads: List<Any>) {
            // The base type allows a null model, but the constructor only takes a WineLoadTopBar.
            val imageRes = (item.model as WineLoadTopBar).imageRes
            val alpha = (item.model as WineLoadTopBar).alpha
            val drawable = DrawableResolver.getDrawable(itemView.context, imageRes)
            if (drawable != null)
                imageView.setImageDrawable(drawable)
            frameLayout.alpha = alpha
        }

        fun FramedImageBinding.onUnbindItem(item: ModelItem) {}

    }


}
