/*
 * Builds a list row that shows a summary model's large and small texts beside an optional icon.
 * FastAdapter creates the ViewHolder through getViewHolder and then calls bindView and unbindView
 * on it; both cast the generic item back to IconLabelItem and hand it to updateView and
 * onUnbindItem. The holder keeps only the row binding, and every bind rewrites the texts and the
 * image visibility from the item's model.
 */
package app.items

import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.FastAdapter
import android.view.View
import app.model2.SummaryWithIcon
import app.ui.binding.ImageTextRowBinding
import app.ui.loadDrawable
import com.mikepenz.fastadapter.items.ModelAbstractItem
import com.mikepenz.fastadapter.GenericItem
import com.ixrozo.norvano.R
import com.ixrozo.norvano.fragments.IFieldsFormModelItem
import com.ixrozo.norvano.setGoneWhen

class IconLabelItem(model: SummaryWithIcon) : ModelAbstractItem<SummaryWithIcon, IconLabelItem.ViewHolder>(model), IFieldsFormModelItem {

    /**
     * View type id that FastAdapter uses to keep these rows apart from other item kinds in the
     * same list.
     */
    override val type: Int get() = R.id.define_image_fields_item
    override val layoutRes: Int get() = R.layout.image_text_row

    override fun getViewHolder(v: View): ViewHolder =
        ViewHolder(ImageTextRowBinding.bind(v))

    class ViewHolder(private val binding: ImageTextRowBinding) : FastAdapter.ViewHolder<GenericItem>(binding.root) {

        override fun bindView(item: IItem<*>, payloads: List<Any>) {
            updateView(item as IconLabelItem, payloads)
        }

        override fun unbindView(item: IItem<*>) {
            onUnbindItem(item as IconLabelItem)
        }


        fun updateView(item: IconLabelItem, payloads: List<Any>) {
            // Large text goes to the title view and small text to the value view.
            item.model.let { summary ->
                binding.inputValue.text = summary.smallText
                binding.inputTitle.text = summary.bigText

                // The visibility call gets true exactly when the summary has no icon, so each bind
                // sets the image view's state again for the current model.
                binding.inputImage.setGoneWhen(summary.icon == null)
                // The icon resource goes through loadDrawable, and a drawable is only set when
                // that call returns one.
                summary.icon?.let { resource ->
                    loadDrawable(resource)?.let { icon ->
                        binding.inputImage.setImageDrawable(icon)
                    }
                }
            }
        }

        fun onUnbindItem(item: IconLabelItem) {

        }

    }
}
