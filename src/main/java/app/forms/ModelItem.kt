package app.forms

import android.view.View
import app.adapter.ItemAdapter
import app.res.DrawableResolver
import app.items.BaseItem
import app.loadup.TopBarState
import app.ui.binding.FramedImageBinding
import com.ixrozo.norvano.R
import com.ixrozo.norvano.fragments.IFieldsFormModelItem

class ModelItem(model: TopBarState) : BaseItem<TopBarState?>(model), IFieldsFormModelItem {

    /**
     * The resource id R.id.image_id serves as this item's view type.
     */
    override fun getViewType(): Int {
        return R.id.image_id
    }

    override fun getLayoutRes(): Int {
        return R.layout.framed_image
    }

    /**
     * itemView is inflated from framed_image, so this binding matches it.
     */
    override fun createViewHolder(itemView: View): ViewHolder {
        val binding = FramedImageBinding.bind(itemView)
        return ViewHolder(binding)
    }

    class ViewHolder(val binding: FramedImageBinding)
        : ItemAdapter.BaseViewHolder<ModelItem>(binding.root) {

        /**
         * Payloads are not inspected; every bind redraws both the image and the alpha.
         */
        override fun bindPayloads(item: ModelItem, payloads: List<Any>) {
            binding.bindItem(item, payloads)
        }

        override fun unbind(item: ModelItem) {
            binding.onUnbindItem(item)
        }

        fun FramedImageBinding.bindItem(item: ModelItem, payloads: List<Any>) {
            // The base type allows a null model, but the constructor only takes a TopBarState.
            val imageRes = (item.model as TopBarState).imageRes
            val alpha = (item.model as TopBarState).alpha
            val drawable = DrawableResolver.getDrawable(itemView.context, imageRes)
            // A null drawable leaves whatever image the view already shows.
            if (drawable != null)
                imageView.setImageDrawable(drawable)
            // Alpha is set on the frame, so it fades the frame and the image together.
            frameLayout.alpha = alpha
        }

        fun FramedImageBinding.onUnbindItem(item: ModelItem) {}

    }


}
