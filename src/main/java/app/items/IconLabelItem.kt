package app.items

import adapter.AdapterItem
import adapter.ItemAdapter.BaseViewHolder
import android.view.View
import app.model2.SummaryWithIcon
import app.ui.binding.ImageTextRowBinding
import app.ui.loadDrawable
import baseitem.BaseItem
import com.ixrozo.norvano.R
import com.ixrozo.norvano.fragments.IFieldsFormModelItem
import com.ixrozo.norvano.setGoneWhen

/**
 * Row with a large title, a smaller detail text and an optional icon.
 */
class IconLabelItem(model: SummaryWithIcon) : BaseItem<SummaryWithIcon>(model), IFieldsFormModelItem {

    override fun getItemType(): Int = R.id.define_image_fields_item
    override fun getLayoutRes(): Int = R.layout.image_text_row

    override fun createViewHolder(v: View): ViewHolder =
        ViewHolder(ImageTextRowBinding.bind(v))

    class ViewHolder(private val binding: ImageTextRowBinding) : BaseViewHolder(binding.root) {

        override fun bind(item: AdapterItem<*>, payloads: List<Any>) {
            updateView(item as IconLabelItem, payloads)
        }

        override fun unbind(item: AdapterItem<*>) {
            onUnbindItem(item as IconLabelItem)
        }


        fun updateView(item: IconLabelItem, payloads: List<Any>) {
            (item.model as SummaryWithIcon).let { summary ->
                binding.detailText.text = summary.smallText
                binding.titleText.text = summary.bigText

                // The icon view is hidden when the summary has no icon resource.
                binding.ivIcon.setGoneWhen(summary.icon == null)
                // Only a non-null drawable from loadDrawable replaces the image currently shown.
                summary.icon?.let { resource ->
                    loadDrawable(resource)?.let { icon ->
                        binding.ivIcon.setImageDrawable(icon)
                    }
                }
            }
        }

        fun onUnbindItem(item: IconLabelItem) {

        }

    }
}
