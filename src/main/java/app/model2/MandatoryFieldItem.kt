/*
 * Defines a FastAdapter form row with a title, an end text, a mandatory marker and an edit or
 * no-edit icon. The item supplies the layout, the view type and a holder built from the
 * InfoCardBinding; the holder's bindView casts the generic item and passes it to bindItem, which
 * writes the values, while unbinding does nothing. equals and hashCode compare all four
 * constructor values.
 */
package app.model2

import android.view.View
import com.mikepenz.fastadapter.GenericItem
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.items.AbstractItem
import app.ui.binding.InfoCardBinding
import app.ui.loadDrawable
import app.ui.tintImage
import com.ixrozo.norvano.R
import com.ixrozo.norvano.fragments.IFieldsFormModelItem
import com.ixrozo.norvano.setGoneWhen

/**
 * isMandatory and canEdit default to true; endText is var, so changing it also changes equals and
 * hashCode.
 */
class MandatoryFieldItem (val title:String, var endText:String, val isMandatory:Boolean = true, val canEdit:Boolean = true) : AbstractItem<MandatoryFieldItem.MandatoryFieldViewHolder>(), IFieldsFormModelItem {

    override val type: Int get() = 2131296770

    override val layoutRes: Int get() = R.layout.info_card

    override fun getViewHolder(v: View): MandatoryFieldViewHolder {
        val binding = InfoCardBinding.bind(v)
        return MandatoryFieldViewHolder(binding)


    }


    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MandatoryFieldItem) return false

        if (title != other.title) return false
        if (endText != other.endText) return false
        if (isMandatory != other.isMandatory) return false
        if (canEdit != other.canEdit) return false

        return true
    }

    override fun hashCode(): Int {
        var result = title.hashCode()
        result = 31 * result + endText.hashCode()
        result = 31 * result + isMandatory.hashCode()
        result = 31 * result + canEdit.hashCode()
        return result
    }

    override fun toString(): String {
        return "CustomMandatoryFieldView(title=$title, endText=$endText, isMandatory=$isMandatory, canEdit=$canEdit)"
    }

    class MandatoryFieldViewHolder(
        private val binding: InfoCardBinding) : FastAdapter.ViewHolder<GenericItem>(binding.root) {
        val icon = binding.iconImage

        override fun bindView(item: GenericItem, payloads: List<Any>) {
            // The cast throws ClassCastException if the adapter binds this holder to any other
            // item type.
            bindItem(item as MandatoryFieldItem, payloads)
        }

        override fun unbindView(item: GenericItem) {
            bindItemWithoutPayloads(item as MandatoryFieldItem)
        }


        fun bindItem(item: MandatoryFieldItem, payloads: List<Any>) {
            // The title view serves as the mandatory marker and is hidden for optional fields; the
            // item's title goes into the value view.
            binding.titleText.setGoneWhen(!item.isMandatory)

            binding.valueText.text = item.title
            binding.subtitleText.text = item.endText
            val iconName: Int
            // Editable rows get the blue edit icon and other rows the gray no-edit icon; the tint
            // is set before the drawable.
            if (item.canEdit) {
                icon.tintImage(R.color.intense_blue)
                iconName = R.drawable.editbox
            }
            else {
                icon.tintImage(R.color.pale_gray)
                iconName = R.drawable.noeditbox
            }
            val d = loadDrawable(iconName)
            // If loading returns null, the view keeps whatever drawable it already had.
            if(d != null) icon.setImageDrawable(d)
        }

        fun bindItemWithoutPayloads(item: MandatoryFieldItem) {

        }


    }
}
