/*
 * Models one composition entry as a FastAdapter two-line row that can also be written to a Parcel
 * and is built from JSON by Parser.parse. bind puts key on the first line and getDetailText's
 * combined text on the second, and unbind clears both so recycled holders show nothing stale. As a
 * data class, two entries with equal key, value, valueStr, volume and unit compare equal.
 */
package app.model2

import android.os.Parcel
import android.os.Parcelable
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.items.AbstractItem
import app.ui.binding.GuidedTextBinding
import com.ixrozo.norvano.AutoSizeTextView
import com.ixrozo.norvano.ParcelableItem
import com.ixrozo.norvano.R
import com.ixrozo.norvano.getLocalizedString
import org.json.JSONObject
import com.ixrozo.norvano.ViewEffectsUtils

data class ProductCompositionEntry(val key : String, val value : Double, val valueStr : String, val volume : String, val unit : String)
    : AbstractItem<RecyclerView.ViewHolder>(), ParcelableItem{

    class CompositionViewHolder(binding: GuidedTextBinding) : RecyclerView.ViewHolder(binding.root){
        val titleView : AutoSizeTextView = binding.firstText
        val detailsView : AutoSizeTextView = binding.secondText
    }

    /**
     * Reads key, value, valueStr, volume and unit in writeToParcel's order; a null string comes
     * back as an empty string.
     */
    private constructor(parcel: Parcel) : this(
        key = parcel.readString() ?: "",
        value = parcel.readDouble(),
        valueStr = parcel.readString() ?: "",
        volume = parcel.readString() ?: "",
        unit = parcel.readString() ?: ""
    )

    override val type: Int get() = R.id.compositionEntryView
    override val layoutRes: Int get() = R.layout.item_two_lines
    override fun getViewHolder(rootView: View) : CompositionViewHolder = CompositionViewHolder(GuidedTextBinding.bind(rootView))


    /**
     * Puts two tab characters between valueStr and the localized PRODUCT_VOLUME_VALUE_PATTERN
     * text, which is given volume and unit as arguments; with valueStr "12 g" the result starts
     * with "12 g" and then the two tabs.
     */
    fun getDetailText() : String{
        return "${valueStr}\t\t${ViewEffectsUtils.getString(R.string.PRODUCT_VOLUME_VALUE_PATTERN, volume, unit)}"
    }

    fun bind(viewHolder: CompositionViewHolder, payloads: List<Any>) {
        super.bindView(viewHolder, payloads)
        viewHolder.titleView.text = key
        viewHolder.detailsView.text = getDetailText()
    }

    fun unbind(viewHolder: CompositionViewHolder) {
        super.unbindView(viewHolder)
        viewHolder.titleView.text = null
        viewHolder.detailsView.text = null
    }

    /**
     * The cast holds only for a holder made by getViewHolder for this item's type; any other
     * holder throws ClassCastException.
     */
    override fun unbindView(viewHolder: RecyclerView.ViewHolder) {
        unbind(viewHolder as CompositionViewHolder)
    }

    override fun bindView(viewHolder: RecyclerView.ViewHolder, payloads: List<Any>) {
        bind(viewHolder as CompositionViewHolder, payloads)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(key)
        dest.writeDouble(value)
        dest.writeString(valueStr)
        dest.writeString(volume)
        dest.writeString(unit)
    }

    companion object Parser {
        @JvmField
        val CREATOR: Parcelable.Creator<ProductCompositionEntry> = object : Parcelable.Creator<ProductCompositionEntry> {
            override fun createFromParcel(source: Parcel): ProductCompositionEntry = ProductCompositionEntry(source)
            override fun newArray(size: Int): Array<ProductCompositionEntry?> = arrayOfNulls(size)
        }

        /**
         * Every field is required: a missing key, a JSON null or a wrong type in any of them
         * returns null, and BatchItem.parse then leaves that entry out of its group.
         */
        fun parse(data: JSONObject) : ProductCompositionEntry?{

            val key = data.opt("key").takeUnless{it == JSONObject.NULL} as? String ?: return null
            // Any number is accepted: org.json returns an integral number such as 5 as Integer.
            val value = (data.opt("value").takeUnless{it == JSONObject.NULL} as? Number)?.toDouble() ?: return null
            val valueStr = data.opt("valueStr").takeUnless{it == JSONObject.NULL} as? String ?: return null
            val volume = data.opt("volume").takeUnless{it == JSONObject.NULL} as? String ?: return null
            val unit = data.opt("unit").takeUnless{it == JSONObject.NULL} as? String ?: return null

            return ProductCompositionEntry(
                key,
                value,
                valueStr,
                volume,
                unit
            )
        }
    }
}
