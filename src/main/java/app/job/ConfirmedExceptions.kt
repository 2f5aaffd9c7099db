/*
 * Holds the exceptions confirmed for one process and product, turns them into a map whose
 * exceptionList entry is a JSONArray, and carries them across a Parcel. writeToParcel writes the
 * two ids and then the set as a list. The Parcel constructor reads them back in that order and
 * rebuilds the set from a list of strings.
 */
package app.job

import android.os.Parcel
import android.os.Parcelable
import com.ixrozo.norvano.ParcelableItem
import org.json.JSONArray

class ConfirmedExceptions(
    val processId: Int,
    val productId: Int,
    val confirmedExceptions: MutableSet<Any?> = mutableSetOf()
) : ParcelableItem {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ConfirmedExceptions> =
            object : Parcelable.Creator<ConfirmedExceptions> {
                override fun createFromParcel(source: Parcel): ConfirmedExceptions {
                    return ConfirmedExceptions(source)
                }

                override fun newArray(size: Int): Array<ConfirmedExceptions?> {
                    return arrayOfNulls(size)
                }
            }
    }

    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.run {
            // The elements come back typed as String and are widened into a set, so duplicates in
            // the parcelled list collapse to one entry.
            mutableListOf<String>().apply {
                parcel.readList(this, String::class.java.classLoader)
            }.toMutableSet<Any?>()
        }
    )

    fun toMap() = mapOf(
        "processId" to processId,
        "productId" to productId,
        "exceptionList" to JSONArray().also {
            // Items are appended in the set's iteration order, and the default mutableSetOf keeps
            // insertion order.
            confirmedExceptions.forEach { item ->
                it.put(item)
            }
        }
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.run {
            writeInt(processId)
            writeInt(productId)
            writeList(confirmedExceptions.toList())
        }
    }

}
