/*
 * Wraps a LastActivityModel for the form list: the holder binds through the guideline_text_pair
 * view binding, putting the model's name over its date text.
 */
package app.items

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.model2.LastActivityModel
import app.ui.binding.GuidelineTextPairBinding
import com.ixrozo.norvano.R
import com.ixrozo.norvano.fragments.IFieldsFormModelItem
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.items.ModelAbstractItem

/**
 * Row of a form showing the last recorded activity: its name and when it was done.
 */
class NameTextItem(model: LastActivityModel) : ModelAbstractItem<LastActivityModel, NameTextItem.ViewHolder>(model),
    IFieldsFormModelItem {

    override val type: Int get() = R.id.nameText
    override val layoutRes: Int get() = R.layout.guideline_text_pair

    override fun getViewHolder(v: View): ViewHolder = ViewHolder(GuidelineTextPairBinding.bind(v))

    class ViewHolder(private val binding: GuidelineTextPairBinding) : FastAdapter.ViewHolder<NameTextItem>(binding.root) {
        override fun bindView(item: NameTextItem, payloads: List<Any>) {
            // A null name or date shows as empty text, so a recycled row never keeps an earlier
            // item's text.
            binding.textViewTitle.text = item.model.name.orEmpty()
            binding.textViewSubtitle.text = item.model.dateText.orEmpty()
        }

        // Nothing to clear, since each bind overwrites both texts.
        override fun unbindView(item: NameTextItem) = Unit
    }
}
