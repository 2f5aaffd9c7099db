/*
 * Shows a selected additive as a title with a subtitle that gives its amount, or a none text when
 * no amount is set. The item is an expandable FastAdapter item whose getViewHolder returns this
 * file's ViewHolder; bindView casts the item back and calls updateView, which fills both texts
 * from the model on every bind.
 */
package app.items

import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.FastAdapter
import additives.SelectedAdditive
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.GuidelineTextPairBinding
import com.ixrozo.norvano.R
import com.mikepenz.fastadapter.expandable.items.ModelAbstractExpandableItem
import com.mikepenz.fastadapter.GenericItem
import com.ixrozo.norvano.formatNumberWithRounding
import com.ixrozo.norvano.getLocalizedString

/**
 * The expandable base class is typed with the plain RecyclerView.ViewHolder, while getViewHolder
 * returns this file's FastAdapter-based ViewHolder.
 */
class NamedValueItem(model: SelectedAdditive) : ModelAbstractExpandableItem<SelectedAdditive, RecyclerView.ViewHolder>(model) {

    override val type: Int get() = R.id.define_definition_items
    override val layoutRes: Int get() = R.layout.guideline_text_pair

    override fun getViewHolder(v: View): RecyclerView.ViewHolder =
        ViewHolder(GuidelineTextPairBinding.bind(v))


    class ViewHolder(private val binding: GuidelineTextPairBinding) : FastAdapter.ViewHolder<GenericItem>(binding.root) {

        override fun bindView(
                item: IItem<*>,
                payloads: List<Any>
        ) {
            updateView(item as NamedValueItem, payloads)
        }

        override fun unbindView(item: IItem<*>) {
            onUnbindItem(item as NamedValueItem)
        }


        fun updateView(item: NamedValueItem, payloads: List<Any>) {
            item.model.let { additive ->
                binding.textViewTitle.text = additive.name
                // The amount is read once into a local val so the null check below can smart-cast
                // it.
                val amt = additive.amount
                if (amt != null) {
                    // The amount, rounded by formatNumberWithRounding to the additive's precision,
                    // and its unit are passed as arguments to the _label_json string resource.
                    binding.textViewSubtitle.text = getLocalizedString(
                        R.string._label_json,
                        formatNumberWithRounding(amt, additive.precision),
                        additive.amountUnit
                    )
                } else {
                    // A missing amount shows the localized _none string, so a recycled row never
                    // keeps an earlier subtitle.
                    binding.textViewSubtitle.text = getLocalizedString(R.string._none)
                }
            }
        }

        fun onUnbindItem(item: NamedValueItem) {

        }
    }
}
