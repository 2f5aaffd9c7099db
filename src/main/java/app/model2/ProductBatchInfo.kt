/*
 * Carries one product batch with its vessel, its notes and two note-permission flags. It is built
 * either from a JSON object by fromJson or from a Parcel by CREATOR. fromJson requires only
 * productId; any other missing key falls back to 0, an empty string, false or an empty list.
 * writeToParcel and createFromParcel must keep the same field order, because a Parcel is read back
 * by position. equals and hashCode use all eight fields.
 */
package app.model2

import android.os.Parcel
import android.os.Parcelable
import com.ixrozo.norvano.ParcelableItem
import org.json.JSONArray
import org.json.JSONObject

/**
 * The product and batch ids and the batch and vessel codes are private; outside code can read only
 * vesselId, notes and the two flags.
 */
class ProductBatchInfo(
    private val productId: Int,
    private val batchId: Int,
    private val batchCode: String,
    val vesselId: Int,
    private val vesselCode: String,
    val notes: List<NoteItem>, val canEditNotes: Boolean, val canAddNotes: Boolean
) : ParcelableItem {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ProductBatchInfo) return false

        if (productId != other.productId) return false
        if (batchId != other.batchId) return false
        if (batchCode != other.batchCode) return false
        if (vesselId != other.vesselId) return false
        if (vesselCode != other.vesselCode) return false
        if (notes != other.notes) return false
        if (canEditNotes != other.canEditNotes) return false
        if (canAddNotes != other.canAddNotes) return false

        return true
    }

    /**
     * Combines the fields in the same order equals checks them, so equal batches hash alike; Int
     * overflow in the multiplications just wraps.
     */
    override fun hashCode(): Int {
        var result = productId
        result = 31 * result + batchId
        result = 31 * result + batchCode.hashCode()
        result = 31 * result + vesselId
        result = 31 * result + vesselCode.hashCode()
        result = 31 * result + notes.hashCode()
        result = 31 * result + canEditNotes.hashCode()
        result = 31 * result + canAddNotes.hashCode()
        return result
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(productId)
        dest.writeInt(batchId)
        dest.writeString(batchCode)
        dest.writeInt(vesselId)
        dest.writeString(vesselCode)
        // writeList writes the notes in the Parcel's generic value format, and createFromParcel
        // reads them back with NoteItem's class loader.
        dest.writeList(notes)
        dest.writeBoolean(canEditNotes)
        dest.writeBoolean(canAddNotes)
    }

    override fun toString(): String {
        // Prints just the notes list, so a batch without notes prints [].
        return notes.toString()
    }

    companion object {
        fun fromJson(data: JSONObject): ProductBatchInfo?{
            return with(data){
                // The return null on productId leaves fromJson with null when the key is missing,
                // JSON null or not an Int. For example, {"productId": "5"} gives null because the
                // string is not converted. Each notes element goes through getJSONObject, which
                // throws JSONException for a non-object element. Null results from
                // NoteItem.fromJson are dropped.
                ProductBatchInfo(
                    productId = (opt("productId")?.takeIf { it != JSONObject.NULL } as? Int) ?: return null,
                    vesselId = (opt("vesselId")?.takeIf { it != JSONObject.NULL } as? Int) ?: 0,
                    vesselCode = (opt("vesselCode")?.takeIf { it != JSONObject.NULL } as? String) ?: "",
                    batchId = (opt("batchId")?.takeIf { it != JSONObject.NULL } as? Int) ?: 0,
                    batchCode = (opt("batchCode")?.takeIf { it != JSONObject.NULL } as? String) ?: "",
                    canEditNotes = (opt("canEditNotes")?.takeIf { it != JSONObject.NULL } as? Boolean) ?: false,
                    canAddNotes = (opt("canAddNotes")?.takeIf { it != JSONObject.NULL } as? Boolean) ?: false,
                    notes = (opt("notes")?.takeIf { it != JSONObject.NULL } as? JSONArray)
                        ?.let { array -> (0 until array.length()).map { array.getJSONObject(it) } }
                        ?.mapNotNull { obj -> NoteItem.fromJson(obj) }.orEmpty()
                )
            }
        }
        @JvmField
        val CREATOR: Parcelable.Creator<ProductBatchInfo> = object : Parcelable.Creator<ProductBatchInfo> {

            // readString may return null, so both codes default to an empty string, as they do in
            // fromJson.
            override fun createFromParcel(source: Parcel): ProductBatchInfo {
                return ProductBatchInfo(
                    productId = source.readInt(),
                    batchId = source.readInt(),
                    batchCode = source.readString().orEmpty(),
                    vesselId = source.readInt(),
                    vesselCode = source.readString().orEmpty(),
                    notes = ArrayList<NoteItem>().also { source.readList(it, NoteItem::class.java.classLoader) },
                    canEditNotes = source.readBoolean(),
                    canAddNotes = source.readBoolean()
                )
            }

            override fun newArray(size: Int): Array<out ProductBatchInfo?> {
                return arrayOfNulls<ProductBatchInfo>(size = size)
            }
        }
    }
}
