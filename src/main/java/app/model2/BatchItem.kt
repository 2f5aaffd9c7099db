/*
 * Represents one product batch as a FastAdapter list row that is also written to and read from a
 * Parcel. Items are made either by Parser.parse, which reads a JSON object and its nested
 * composition groups, or by CREATOR, which rebuilds an item from a Parcel filled by writeToParcel.
 * The row shows only the key of the first composition group, while the nested entry lists travel
 * with the item. The private Parcel constructor must read fields in exactly the order
 * writeToParcel writes them.
 */
package app.model2

import android.os.Parcel
import android.os.Parcelable
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.items.AbstractItem
import app.ui.binding.ContentSizedTextBinding
import com.ixrozo.norvano.AutoSizeTextView
import com.ixrozo.norvano.ParcelableItem
import com.ixrozo.norvano.R
import org.json.JSONArray
import org.json.JSONObject

class BatchItem(
    private val productId : Int,
    private val batchCode : String,
    private val description : String?,
    val compositionDetails : List<Pair<String, List<ProductCompositionEntry>>>
) : AbstractItem<RecyclerView.ViewHolder>(), ParcelableItem {

    class HeaderViewHolder(binding: ContentSizedTextBinding) : RecyclerView.ViewHolder(binding.root){
        val titleView : AutoSizeTextView = binding.textView
    }

    /**
     * A null string read back becomes an empty string, except description, whose presence comes
     * from the preceding 0/1 flag.
     */
    private constructor(parcel: Parcel) : this(
        productId = parcel.readInt(),
        batchCode = parcel.readString() ?: "",
        description = if(parcel.readInt() == 0) null else parcel.readString(),
        compositionDetails = kotlin.run {
            val n = parcel.readInt()
            val result = mutableListOf<Pair<String, List<ProductCompositionEntry>>>()

            // Each group was written as its key followed by its entry list, so n pairs are read
            // back in that same order.
            for(i in 0 until n){
                val key = parcel.readString() ?: ""
                val details = mutableListOf<ProductCompositionEntry>()
                parcel.readList(details, ProductCompositionEntry::class.java.classLoader)
                result += Pair(key, details)
            }
            result
        }
    )

    override val type: Int get() = R.id.batchView
    override val layoutRes: Int get() = R.layout.item_text_only
    override fun getViewHolder(rootView: View) : HeaderViewHolder = HeaderViewHolder(ContentSizedTextBinding.bind(rootView))

    fun bind(viewHolder: HeaderViewHolder, payloads: List<Any>) {
        super.bindView(viewHolder, payloads)
        // An item parsed with no composition groups shows no title.
        viewHolder.titleView.text = compositionDetails.firstOrNull()?.first
    }

    /**
     * Clears the title so a recycled holder does not keep this item's text.
     */
    fun unbind(viewHolder: HeaderViewHolder) {
        super.unbindView(viewHolder)
        viewHolder.titleView.text = null
    }

    /**
     * The cast holds only for a holder made by getViewHolder for this item's type; any other
     * holder throws ClassCastException.
     */
    override fun unbindView(viewHolder: RecyclerView.ViewHolder) {
        unbind(viewHolder as HeaderViewHolder)
    }


    override fun bindView(viewHolder: RecyclerView.ViewHolder, payloads: List<Any>) {
        bind(viewHolder as HeaderViewHolder, payloads)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(productId)
        dest.writeString(batchCode)
        // The 0/1 flag lets the reader tell a missing description apart from an empty one.
        if(description != null){
            dest.writeInt(1)
            dest.writeString(description)
        } else {
            dest.writeInt(0)
        }
        dest.writeInt(compositionDetails.size)
        compositionDetails.forEach { (k, list) ->
            dest.writeString(k)
            dest.writeList(list)
        }
    }

    companion object Parser {
        @JvmField
        val CREATOR: Parcelable.Creator<BatchItem> = object : Parcelable.Creator<BatchItem> {
            override fun createFromParcel(source: Parcel): BatchItem = BatchItem(source)
            override fun newArray(size: Int): Array<BatchItem?> = arrayOfNulls(size)
        }

        /**
         * Returns null when productId is not an Int or batchCode is not a String, including
         * missing or JSON null values; description is optional. A missing compositionDetails array
         * gives an empty group list, but an array element that is not an object makes
         * getJSONObject throw JSONException.
         */
        fun parse(data: JSONObject): BatchItem? {

            val productId = data.opt("productId").takeUnless{it == JSONObject.NULL} as? Int ?: return null
            val batchCode = data.opt("batchCode").takeUnless{it == JSONObject.NULL} as? String ?: return null
            val description = data.opt("description").takeUnless{it == JSONObject.NULL} as? String
            val jDetailVals = (data.opt("compositionDetails").takeUnless{it == JSONObject.NULL} as? JSONArray)?.let{ ja ->
                return@let (0 until ja.length()).map{ja.getJSONObject(it)}
            }

            // Groups without compositionView or elementData are dropped, and entries whose parse
            // returns null are skipped, so {"compositionView":"A","elementData":[{}]} survives as
            // ("A", empty list).
            val details = jDetailVals?.mapNotNull{ item ->
                val view = item.opt("compositionView").takeUnless{it == JSONObject.NULL} as? String
                val jVals = (item.opt("elementData").takeUnless{it == JSONObject.NULL} as? JSONArray)?.let{ ja ->
                    return@let (0 until ja.length()).map{ja.getJSONObject(it)}
                }
                if(view == null || jVals == null) return@mapNotNull null
                Pair(view, jVals.mapNotNull{ProductCompositionEntry.parse(it)})
            } ?: emptyList()

            return BatchItem(
                productId,
                batchCode,
                description,
                details
            )
        }
    }
}
