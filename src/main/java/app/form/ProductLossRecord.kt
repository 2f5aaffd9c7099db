/*
 * Collects a loss entry for one product id (notes, reference, measured value, reason, quantity,
 * comment and exception codes), turns it into a value map, and carries it across a Parcel. Writing
 * and the private Parcel constructor use the same order, with a presence int before each nullable
 * field.
 */
package app.form

import android.os.Parcel
import android.os.Parcelable
import com.ixrozo.norvano.ParcelableItem
import org.json.JSONArray

class ProductLossRecord(
    private val productId: Int
): ParcelableItem {
    var notes: String? = null
    var reference: String? = null

    var newMeasureValue: Double? = null
    var lossReasonId: Int? = null
    var quantity: Double = 0.0
    var comment: String = ""
    var exceptions: MutableSet<String> = mutableSetOf()
        private set

    /**
     * Only productId, notes, newMeasureValue, lossReasonId and exceptions go into the map;
     * reference, quantity and comment are left out, and newMeasureValue is put even when it is
     * null.
     */
    fun toMap(): Map<String, Any?> {
        val valuesMap = mutableMapOf<String, Any?>()
        valuesMap["productId"] = productId
        if (!notes.isNullOrEmpty()) {
            valuesMap["notes"] = notes
        }
        valuesMap["newMeasureValue"] = newMeasureValue
        // A reason id of -1 is left out of the map, but a null id passes this check and is stored
        // as null.
        if(lossReasonId != -1) {
            valuesMap["lossReasonId"] = lossReasonId
        }
        if (exceptions.isNotEmpty()) {
            valuesMap["exceptionList"] = JSONArray().apply {
                exceptions.forEach { put(it) }
            }
        }
        return valuesMap
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(productId)
        notes?.let {
            dest.writeInt(1)
            dest.writeString(it)
        } ?: run { dest.writeInt(0) }
        reference?.let {
            dest.writeInt(1)
            dest.writeString(it)
        } ?: run { dest.writeInt(0) }
        newMeasureValue?.let { dest.writeInt(1); dest.writeDouble(it) } ?: run { dest.writeInt(0) }
        lossReasonId?.let { dest.writeInt(1); dest.writeInt(it) }  ?: run { dest.writeInt(0) }
        dest.writeDouble(quantity)
        dest.writeString(comment)
        // The set is written as a list; the private constructor reads that list back and rebuilds
        // the set from it.
        dest.writeList(exceptions.toList())
    }
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ProductLossRecord> = object : Parcelable.Creator<ProductLossRecord> {
            override fun createFromParcel(source: Parcel): ProductLossRecord {
                return ProductLossRecord(source)
            }

            override fun newArray(size: Int): Array<ProductLossRecord?> {
                return arrayOfNulls(size)
            }
        }
    }
    private constructor(source: Parcel) : this(source.readInt()) {
        notes = source.takeIf { it.readInt() != 0 }?.readString()
        reference = source.takeIf { it.readInt() != 0 }?.readString()
        newMeasureValue = source.takeIf { it.readInt() != 0 }?.readDouble()
        lossReasonId = source.takeIf { it.readInt() != 0 }?.readInt()
        quantity = source.readDouble()
        comment = source.readString() ?: ""
        val exceptionList = ArrayList<String>()
        source.readList(exceptionList, String::class.java.classLoader)
        exceptions = exceptionList.toMutableSet()
    }
}
